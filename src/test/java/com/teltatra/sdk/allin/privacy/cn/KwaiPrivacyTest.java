/*
 * Tests the CN privacy plugin through app start and AllinSDK.invoke("privacy", ...). setUp adds a
 * counting Plugin module to AllinSDKInternal's static MODULES list, clears PrivacyModel's cached
 * protocol, and serves protocolAnswer for the protocol content path; other paths get {"status":1}.
 * create runs KwaiPrivacy.appOnCreate, checks the fetch's query, waits up to waitMs for the
 * content and then starts an activity. init calls AllinSDK.init with a callback that records
 * "module.func code". The tests cover the consent dialog's rendered HTML, agreeing and refusing,
 * the invoke functions, the third-channel dialog and dialog sizes per orientation.
 */
package com.teltatra.sdk.allin.privacy.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.teltatra.sdk.allin.TestHosts;
import com.teltatra.sdk.allin.TestSdk;
import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameView;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebViewActivity;
import com.teltatra.sdk.allin.base.allinbase.views.webview.holders.AllinWebViewConfigHolder;
import com.teltatra.sdk.allin.core.AllinSDK;
import com.teltatra.sdk.allin.core.AllinSDKInternal;
import com.teltatra.sdk.allin.core.data.AllinDataManager;
import com.teltatra.sdk.allin.plugin.privacy_cn.PrivacyModel;
import com.teltatra.sdk.allin.plugin.privacy_cn.view.PrivacyProtocolView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The privacy plugin through the start and AllinSDK.invoke("privacy", ...), its host on a MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class KwaiPrivacyTest {
    /**
     * A MODULES entry made of a name and a class name. Plugin.inits then shows whether the start
     * went on to initialize modules.
     */
    private static final String[] TEST_MODULE = {"test", Plugin.class.getName()};
    /**
     * The HTML holds an underline span, a link, a paragraph of only &nbsp; and a right-aligned
     * paragraph, so the rendering of each can be checked.
     */
    private static final String PROTOCOL = "<p>Hello <span style=\"text-decoration: underline;\">Terms</span> and"
            + " <a href=\"https://p.example/policy\">Policy</a></p><p>&nbsp;</p><p style=\"text-align: right;\">Team</p>";
    private final MockWebServer server = new MockWebServer();
    private final List<String> callbacks = new ArrayList<>();
    private volatile MockResponse protocolAnswer;
    private Application app;
    private Activity activity;

    /** a plugin that counts the start's init() */
    public static class Plugin {
        /**
         * A static count, reset in setUp, because the SDK reaches Plugin through its static
         * getInstance.
         */
        static int inits;
        private static final Plugin INSTANCE = new Plugin();
        public static Plugin getInstance() { return INSTANCE; }
        public void init() { inits++; }
    }

    @Before
    public void setUp() throws Exception {
        // Resets the fast-click guard, so the first init of each test is not swallowed by an
        // earlier test's call.
        TestSdk.clearFastClicks();
        KwaiFrameViewManager.getInstance().removeAllViews();
        // MODULES is static, so the same array object is added here and removed by reference in
        // tearDown.
        ReflectionHelpers.<List<String[]>>getStaticField(AllinSDKInternal.class, "MODULES").add(TEST_MODULE);
        Plugin.inits = 0;
        // Clears the protocol content a previous test fetched into the PrivacyModel singleton.
        ReflectionHelpers.setField(PrivacyModel.getInstance(), "mProtocolContent", null);
        app = RuntimeEnvironment.getApplication();
        AllinSDK.attachBaseContext(app, app);
        ActivityLifeCycleManager.ins().register(app);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().startsWith("/rest/privacy/protocol/content") ? protocolAnswer
                        : new MockResponse().setBody("{\"status\":1}");
            }
        });
        server.start();
        TestHosts.pointAllHostsAt(server.url("").toString().replaceAll("/$", ""));
    }

    @After
    public void tearDown() throws Exception {
        ReflectionHelpers.<List<String[]>>getStaticField(AllinSDKInternal.class, "MODULES").remove(TEST_MODULE);
        server.shutdown();
    }

    /** App create (the protocol fetch), waiting up to waitMs for its answer, then the game's activity. */
    private void create(String answer, int delaySeconds, int waitMs) throws Exception {
        // The header delay, in whole seconds, makes the server slow enough to run into the fetch's
        // timeout.
        protocolAnswer = new MockResponse().setBody(answer).setHeadersDelay(delaySeconds, TimeUnit.SECONDS);
        KwaiPrivacy.getInstance().appOnCreate(app);
        RecordedRequest fetch = server.takeRequest(2, TimeUnit.SECONDS);
        assertEquals("GET", fetch.getMethod());
        assertEquals("vivo", fetch.getRequestUrl().queryParameter("channel"));
        assertEquals("sample_app", fetch.getRequestUrl().queryParameter("app_id"));
        assertEquals("vivo", fetch.getRequestUrl().queryParameter("package_channel"));
        // Polls up to waitMs / 50 rounds. For example, 3000 gives at most 60 rounds of 50 ms,
        // while 0 gives none, so the activity may start before the content arrives.
        for (int i = 0; i < waitMs / 50 && PrivacyModel.getInstance().getProtocolContent() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void init() {
        AllinSDK.init(null, (module, func, code, msg, data) -> callbacks.add(module + "." + func + " " + code));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String json(String content) {
        // Escapes only double quotes, so the HTML can sit inside the JSON content string.
        return "{\"result\":1,\"content\":\"" + content.replace("\"", "\\\"") + "\"}";
    }

    /** the url of the web page the game's activity started, or null */
    private String openedPage() {
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The web activity gets a config id as an extra, and AllinWebViewConfigHolder maps that id
        // back to the config holding the url.
        return page == null ? null : AllinWebViewConfigHolder.getInstance()
                .getWebViewConfig(page.getStringExtra(AllinWebViewActivity.CONFIG_ID_KEY)).getUrl();
    }

    private PrivacyProtocolView dialog() {
        // The dialog counts as shown only while a PrivacyProtocolView is the top frame view.
        KwaiFrameView top = KwaiFrameViewManager.getInstance().getTopView();
        return top instanceof PrivacyProtocolView ? (PrivacyProtocolView) top : null;
    }

    private <T extends View> T view(String id) {
        return activity.findViewById(ResUtil.getId(activity, id));
    }

    private void click(String id) {
        view(id).performClick();
        idle();
    }

    @Test
    public void consentAtInitShowsTheFetchedProtocolAndAgreeGoesOn() throws Exception {
        create(json(PROTOCOL), 0, 3000);
        init();
        assertNotNull(dialog());
        // The module init is held back while the consent dialog is open, and runs once only after
        // the agree button.
        assertEquals(0, Plugin.inits);
        TextView desc = view("tv_desc");
        Spanned text = (Spanned) desc.getText();
        // underline span as <u>, the &nbsp; paragraph dropped
        assertEquals("Hello Terms and Policy\n\nTeam", text.toString().trim());
        UnderlineSpan[] underlines = text.getSpans(0, text.length(), UnderlineSpan.class);
        assertEquals("Terms", text.subSequence(text.getSpanStart(underlines[0]), text.getSpanEnd(underlines[0])).toString());
        // a tap on the link opens it in the SDK's web view
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        // Clicking the span opens its href in the SDK's web view activity.
        links[0].onClick(desc);
        idle();
        assertEquals("https://p.example/policy", openedPage());

        click("tv_positive");
        assertNull(dialog());
        assertTrue(AllinDataManager.getInstance().isPrivacyAgree());
        assertEquals(1, Plugin.inits);
        // Agreeing sends no privacy callback to the game.
        assertFalse(callbacks.toString().contains("privacy."));
    }

    @Test
    public void slowFetchGivesTheDefaultProtocolAndARefusalIsReported() throws Exception {
        // the answer would come after 4 s: the privacy host's 3 s timeout ends the fetch before
        create(json(PROTOCOL), 4, 4500);
        assertNull(PrivacyModel.getInstance().getProtocolContent());
        init();
        // The second init falls inside the fast-click window, so only one dialog is shown.
        init();
        TextView desc = view("tv_desc");
        // Without fetched content, the dialog shows the plugin's built-in default text, recognised
        // here by its opening words.
        assertTrue(desc.getText().toString().startsWith("欢迎使用本游戏"));

        click("tv_negative");
        assertNull("a repeat init inside the fast-click window shows no second dialog", dialog());
        // A refusal is reported as privacy.init with code 0.
        assertEquals(Collections.singletonList("privacy.init 0"), callbacks);

        // Advancing the clock by 1 s leaves the fast-click window, so this init shows the dialog
        // again. Back then closes it as a second refusal, with no consent stored and no module
        // init.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        init();
        assertTrue(KwaiFrameViewManager.getInstance().handleBackPressed());
        idle();
        assertNull(dialog());
        assertEquals(2, callbacks.size());
        assertFalse(AllinDataManager.getInstance().isPrivacyAgree());
        assertEquals(0, Plugin.inits);
    }

    @Test
    public void showPrivacyProtocolOpensTheProtocolsPageOfThePrivacyHost() throws Exception {
        create(json(PROTOCOL), 0, 0);
        AllinSDK.invoke("privacy", "showPrivacyProtocol", Collections.singletonMap("protocol", "user"));
        idle();
        // The protocol parameter becomes the type query of the privacy host's /privacy/protocol
        // page.
        assertEquals(server.url("/privacy/protocol?type=user").toString(), openedPage());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Without a protocol parameter, nothing is opened and no callback is sent, even after the
        // fast-click window has passed.
        AllinSDK.invoke("privacy", "showPrivacyProtocol", Collections.emptyMap());
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(callbacks.isEmpty());
    }

    @Test
    public void privacyStateIsSetByAgreeTrueInAnyCaseAndAStoredConsentSkipsTheDialog() throws Exception {
        create(json(PROTOCOL), 0, 0);
        // "yes" leaves the state false, while "TrUe" sets it, so the text is matched without
        // regard to case. A later agree of Boolean false leaves the state true.
        AllinSDK.invoke("privacy", "setPrivacyState", Collections.singletonMap("agree", "yes"));
        assertFalse(AllinSDK.invokeBool("privacy", "getPrivacyState", Collections.emptyMap()));
        AllinSDK.invoke("privacy", "setPrivacyState", Collections.singletonMap("agree", "TrUe"));
        assertTrue(AllinDataManager.getInstance().isPrivacyAgree());
        AllinSDK.invoke("privacy", "setPrivacyState", Collections.singletonMap("agree", false));
        assertTrue(AllinSDK.invokeBool("privacy", "getPrivacyState", Collections.emptyMap()));

        // Stored consent lets init skip the dialog and go straight to the module init.
        init();
        assertNull(dialog());
        assertEquals(1, Plugin.inits);
    }

    @Test
    public void thirdChannelPrivacyAnswersTheChoiceWithoutStoringIt() throws Exception {
        create(json(PROTOCOL), 0, 0);
        List<Boolean> answers = new ArrayList<>();
        for (String button : new String[]{"tv_positive", "tv_negative"}) {
            // Each round shows the third-channel dialog and clicks one button. The callback gets
            // true, then false, and neither choice is stored as consent.
            KwaiPrivacy.getInstance().showThirdChannelPrivacy((agree, extras) -> answers.add(agree));
            idle();
            click(button);
        }
        assertEquals(java.util.Arrays.asList(true, false), answers);
        assertFalse(AllinDataManager.getInstance().isPrivacyAgree());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void landscapeStartShowsTheWholeDialogOnScreen() throws Exception {
        create(json(PROTOCOL), 0, 0);
        init();
        // At mdpi, 1 dp is 1 px, so the landscape scroll container is 150 px, and the positive
        // button's bottom must fall within the 360 px screen height.
        assertEquals(150, view("sv_container").getHeight());
        int[] at = new int[2];
        view("tv_positive").getLocationOnScreen(at);
        assertTrue(at[1] + view("tv_positive").getHeight() <= 360);
        click("tv_positive");
        assertTrue(AllinDataManager.getInstance().isPrivacyAgree());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-mdpi")
    public void dialogSizeFollowsTheOrientation() throws Exception {
        create(json(PROTOCOL), 0, 0);
        init();
        View root = view("ll_root");
        View text = view("sv_container");
        // In portrait, the root is 300 px wide and the text area 280 px high.
        assertEquals(300, root.getLayoutParams().width);
        assertEquals(280, text.getLayoutParams().height);

        // turned: the landscape dimens; a near-square screen gets 0.74 of its width
        String[] screens = {"w640dp-h360dp-land", "w500dp-h450dp-land"};
        // 420 comes from the landscape dimens for the 640 dp screen. For the near-square 500 dp
        // screen, 0.74 × 500 gives 370.
        int[] widths = {420, 370};
        for (int i = 0; i < screens.length; i++) {
            RuntimeEnvironment.setQualifiers(screens[i]);
            // The layout is resized only once onConfigurationChanged is passed the new
            // configuration.
            AllinSDK.onConfigurationChanged(activity, activity.getResources().getConfiguration());
            assertEquals(widths[i], root.getLayoutParams().width);
            assertEquals(150, text.getLayoutParams().height);
        }
    }
}
