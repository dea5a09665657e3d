/*
 * Drives QuickJumpDelegate end to end under Robolectric. setUp starts the SDK and a MockWebServer
 * whose dispatcher returns configAnswer for the quick-jump config path and a PNG body for /img/ok
 * paths, then points every SDK host at that server. Tests build config JSON with serve and conf,
 * call init, then run quickJump or checkQuickJumpEnable through next. next polls the main looper
 * until the listener adds a "code jumpkey" string to results. TRACKER stores tracking events in
 * REPORTS, report reads them back, and views are looked up in the activity's decor view by
 * resource name. Function types 0, 1 and 2 cover direct jumps, photo sequences and the app-market
 * dialog.
 */
package com.teltatra.sdk.allin.plugin.quickjump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.teltatra.sdk.allin.TestHosts;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.view.LoadingView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.core.AllinSDK;
import com.teltatra.sdk.allin.core.wrapper.track.TrackingTemplate;
import com.teltatra.sdk.allin.plugin.quickjump.data.QuickJumpInitConfig;
import com.teltatra.sdk.allin.plugin.quickjump.internal.QuickJumpListener;
import com.teltatra.sdk.allin.plugin.quickjump.internal.webview.QuickJumpWebViewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** QuickJumpDelegate as a game calls it; the config and the images come from a MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class QuickJumpDelegateTest {
    /**
     * Image bytes served as the body for any /img/ok path, so that photo rules have an image Glide
     * can load.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAGCAIAAABxZ0isAAAAEUlEQVR42mP44cWNFTEMpAQAeOQ+cXzMyBwAAAAASUVORK5CYII=");
    /**
     * Static because TRACKER is static. It is a copy-on-write list because events may be added off
     * the test thread while report reads it. setUp clears it.
     */
    private static final List<Map<String, Object>> REPORTS = new CopyOnWriteArrayList<>();
    /**
     * Each tracked event is recorded by putting its name under "event" in its own params map and
     * storing that map.
     */
    private static final TrackingTemplate TRACKER = new TrackingTemplate() {
        protected void doTrack(String name, Map<String, Object> params) {
            params.put("event", name);
            REPORTS.add(params);
        }
        public String getTrackingName() { return "test"; }
        public String getTrackingVersion() { return "1"; }
    };
    private final MockWebServer server = new MockWebServer();
    /**
     * Counts config fetches so tests can tell a fresh request from a reuse of the kept config.
     */
    private final AtomicInteger configRequests = new AtomicInteger();
    /**
     * Volatile because the dispatcher reads it on the server's thread while tests replace it
     * between calls.
     */
    private volatile MockResponse configAnswer;
    private final List<String> results = new ArrayList<>();
    /** what the game's in-app jump and app-market listeners were told */
    private final List<JSONObject> told = new ArrayList<>();
    /**
     * optString gives an empty string for a missing jumpkey, which is why an empty key yields
     * "20108 " with a trailing space.
     */
    private final QuickJumpListener listener = (code, msg, data) -> results.add(code + " " + data.optString("jumpkey"));
    private String host;
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // KwaiFrameViewManager is a singleton, so frame views from an earlier test are removed
        // before this one starts.
        KwaiFrameViewManager.getInstance().removeAllViews();
        Application app = RuntimeEnvironment.getApplication();
        AllinSDK.attachBaseContext(app, app);
        AllinSDK.appOnCreate(app);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the config path with exactly app_id=sample_app and channel=vivo is counted
                // and answered; any other path gets a 404.
                if (request.getPath().startsWith("/rest/quickjump/config?app_id=sample_app&channel=vivo")) {
                    configRequests.incrementAndGet();
                    return configAnswer;
                } else if (request.getPath().startsWith("/img/ok")) {
                    return new MockResponse().setBody(new Buffer().write(PNG));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // The trailing slash is dropped, so that host + "/img" and the SDK's paths join with a
        // single slash.
        host = server.url("").toString().replaceAll("/$", "");
        TestHosts.pointAllHostsAt(host);
        TRACKER.init();
        REPORTS.clear();
        // setup() takes the activity through create, start and resume, so dialogs can attach to a
        // foreground activity.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        KwaiFrameViewManager.getInstance().removeAllViews();
        shadowOf(Looper.getMainLooper()).idle();
        server.shutdown();
        // Resets the Glide singleton, so the next test starts without an initialized Glide or this
        // test's request listeners.
        Glide.tearDown();
    }

    /** Serves a successful config with these jumps; "IMG" in them stands for the image server. */
    private void serve(String... jumps) {
        // Single quotes are turned into double quotes to make valid JSON. IMG becomes host +
        // "/img", so 'IMG/ok1.png' reaches the /img/ok route, while 'IMG/missing.png' gets a 404.
        configAnswer = new MockResponse().setBody(("{'result':1,'game_jump_conf':[" + String.join(",", jumps) + "]}")
                .replace('\'', '"').replace("IMG", host + "/img"));
    }

    /**
     * For example, conf("gift", 0, "'jump_type':1") gives
     * {'conf_key':'gift','function_type':0,'jump_detail':{'jump_type':1}}. Photo tests replace the
     * closing "}}" to append jump_rules after jump_detail.
     */
    private static String conf(String key, int functionType, String detail) {
        return "{'conf_key':'" + key + "','function_type':" + functionType + ",'jump_detail':{" + detail + "}}";
    }

    private void init() {
        QuickJumpDelegate.getInstance().init(new QuickJumpInitConfig().setHost(host).setAppId("sample_app")
                .setChannel("vivo").setOnInnerJumpListener(told::add).setOnClickAppMarketListener(told::add));
    }

    /**
     * Polls up to 1000 times at 20 ms, about 20 s in all, idling the main looper each round so
     * posted callbacks and view changes run, then asserts the condition.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The first result after the call. */
    private String next(Runnable call) throws InterruptedException {
        // The size is taken before the call, so only a result added by this call is returned, even
        // when results already holds entries.
        int n = results.size();
        call.run();
        waitFor(() -> results.size() > n);
        return results.get(n);
    }

    private String jump(String key) throws InterruptedException {
        return next(() -> QuickJumpDelegate.getInstance().quickJump(key, listener));
    }

    private String check(String key) throws InterruptedException {
        return next(() -> QuickJumpDelegate.getInstance().checkQuickJumpEnable(key, listener));
    }

    private View view(String id) {
        return activity.getWindow().getDecorView().findViewById(ResUtil.getId(activity, id));
    }

    private void imageShown() throws InterruptedException {
        waitFor(() -> view("iv_image") != null && ((ImageView) view("iv_image")).getDrawable() != null);
    }

    /** The given fields of the last report of allin_sdk_kwaijump_<event>. */
    private static String report(String event, String... fields) {
        // Scans from the newest entry, so the last report of that event wins. A missing field
        // prints as "null", and an event never reported gives null.
        for (int i = REPORTS.size() - 1; i >= 0; i--) {
            if (("allin_sdk_kwaijump_" + event).equals(REPORTS.get(i).get("event"))) {
                StringJoiner values = new StringJoiner(" ");
                for (String field : fields) {
                    values.add(String.valueOf(REPORTS.get(i).get(field)));
                }
                return values.toString();
            }
        }
        return null;
    }

    private boolean loadingShown() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The loading view counts as shown only while it is the decor view's last child.
        return decor.getChildAt(decor.getChildCount() - 1) instanceof LoadingView;
    }

    @Test
    public void keyCheckAsksAgainAfterAFailedPrefetchWithALoadingViewAndPassesFailuresOn() throws Exception {
        // The prefetch on init fails with a 500. The later key check must fetch again, and that
        // answer is delayed by 300 ms so the loading view can be seen.
        configAnswer = new MockResponse().setResponseCode(500);
        init();
        waitFor(() -> configRequests.get() == 1);
        serve(conf("gift", 0, "'jump_type':1,'jump_link':'game://gift'"));
        configAnswer.setHeadersDelay(300, TimeUnit.MILLISECONDS);

        QuickJumpDelegate.getInstance().checkQuickJumpEnable("gift", listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loadingShown());
        waitFor(() -> !results.isEmpty());
        assertEquals("[1 gift]", results.toString());
        assertFalse(loadingShown());
        // An unknown key gives 20106 and an empty key gives 20108, both from the config fetched by
        // the check, so the request count stays at two.
        assertEquals("20106 nope", check("nope"));
        assertEquals("20108 ", check(""));
        assertEquals(2, configRequests.get());

        // failures pass on the server's and the network's codes
        configAnswer = new MockResponse().setBody("{\"result\":100001,\"error_msg\":\"unknown app_id\"}");
        init();
        assertEquals("100001 gift", check("gift"));
        configAnswer = new MockResponse().setResponseCode(503);
        assertEquals("503 gift", jump("gift"));
        // an answer without game_jump_conf has no jumps
        configAnswer = new MockResponse().setBody("{\"result\":1}");
        assertEquals("20106 gift", check("gift"));
        assertEquals("20106 gift", jump("gift"));
    }

    @Test
    public void directJumpsInAppOutOfAppH5NoneAndTheirFailures() throws Exception {
        serve(conf("inner", 0, "'jump_type':1,'jump_link':'game://shop'"), conf("none", 0, ""),
                conf("out", 0, "'jump_type':2,'jump_link':'https://s.example/app'"),
                conf("h5", 0, "'jump_type':3,'jump_link':'https://h.example/event'"),
                conf("odd", 0, "'jump_type':9,'jump_link':'x://y'"), conf("empty", 0, "'jump_type':2"));
        init();
        assertEquals("1 inner", jump("inner"));
        // An in-app jump passes the scheme to the game's inner-jump listener with hasNext false,
        // because no image follows.
        assertEquals("{\"hasNext\":false,\"scheme\":\"game:\\/\\/shop\"}", told.get(0).toString());
        assertEquals("inner inner 1", report("call", "jumpkey") + " " + report("callback", "jumpkey", "result"));

        // A jump_detail with no jump_type still succeeds, but starts nothing.
        assertEquals("1 none", jump("none"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertEquals("1 out", jump("out"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        // An out-of-app jump starts ACTION_VIEW on the link with FLAG_ACTIVITY_NEW_TASK set, and
        // is tracked as dialog_click with function and jump types.
        assertEquals(Intent.ACTION_VIEW + " https://s.example/app", view.getAction() + " " + view.getDataString());
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("out 0 2 https://s.example/app", report("dialog_click", "jumpkey", "function_type", "jump_type", "jump_link"));

        assertEquals("1 h5", jump("h5"));
        // The H5 jump starts QuickJumpWebViewActivity for result with request code 20100. Building
        // that activity from the same intent shows the link loaded into its AllinWebView, checked
        // by prefix only.
        var page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("20100 " + QuickJumpWebViewActivity.class.getName(), page.requestCode + " " + page.intent.getComponent().getClassName());
        QuickJumpWebViewActivity shown = Robolectric.buildActivity(QuickJumpWebViewActivity.class, page.intent).setup().get();
        AllinWebView web = (AllinWebView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        String loaded = shadowOf(web.getWebView()).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("https://h.example/event"));

        // jump_type 9 is unknown and gives 20101; a type with no jump_link gives 20102.
        assertEquals("20101 odd", jump("odd"));
        assertEquals("20102 empty", jump("empty"));
        // nothing on the phone opens the link
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("20104 out", jump("out"));
        assertEquals("20104", report("callback", "result"));
    }

    @Test
    public void photoSequenceShowsImagesOneAfterAnotherWithTheirRules() throws Exception {
        // Four rules in order: r1 out of app, r2 H5 limited to one jump a day, r3 in app with
        // pop_show 0, and r4 whose image path gets a 404.
        serve(conf("faces", 1, "").replace("}}", "},'jump_rules':["
                + "{'jump_rule_name':'r1','jump_type':2,'jump_link':'https://s.example/a','image_link':'IMG/ok1.png'},"
                + "{'jump_rule_name':'r2','jump_type':3,'jump_link':'https://h.example/b','image_link':'IMG/ok2.png','jump_times_per_day':1},"
                + "{'jump_rule_name':'r3','jump_type':1,'jump_link':'game://bag','image_link':'IMG/ok3.png','pop_show':0},"
                + "{'jump_rule_name':'r4','image_link':'IMG/missing.png'}]}"));
        init();
        assertEquals("1 faces", jump("faces"));
        imageShown();
        assertEquals("faces r1 1 2 0", report("dialog_show", "jumpkey", "jump_img_name", "function_type", "jump_type", "jump_inapp"));
        // Ticks r1's box before its click, so the second run below skips r1 for today.
        view("ll_check_layout").performClick();
        assertTrue(view("iv_check").isSelected());

        // out of the app: the next image once the game is back in the foreground
        view("iv_image").performClick();
        assertEquals("https://s.example/a", shadowOf(activity).getNextStartedActivity().getDataString());
        waitFor(() -> view("iv_image") == null);
        controller.pause().stop();
        controller.restart().resume();
        imageShown();
        assertEquals("r2", report("dialog_show", "jump_img_name"));

        // the H5 page: the next image with its result
        view("iv_image").performClick();
        assertEquals(20100, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        waitFor(() -> view("iv_image") == null);
        // The next image waits for the H5 page's result under request code 20100. r3, whose
        // pop_show is 0, then shows without its check box.
        AllinSDK.onActivityResult(activity, 20100, Activity.RESULT_OK, null);
        imageShown();
        assertEquals(View.GONE, view("ll_check_layout").getVisibility());

        // in the app: the game opens its page and goes on with the same key; the last image fails
        view("iv_image").performClick();
        // hasNext true tells the game more images follow. The game's own quickJump with the same
        // key continues the sequence, and r4's image fails with 20109.
        assertEquals("{\"hasNext\":true,\"scheme\":\"game:\\/\\/bag\"}", told.get(0).toString());
        assertEquals("1 faces", jump("faces"));
        waitFor(() -> results.contains("20109 faces"));

        // again: r1 ticked for today, r2 shown its once a day; the game's back closes r3, then nothing takes it
        results.clear();
        jump("faces");
        imageShown();
        assertEquals("[20100 faces, 20100 faces, 1 faces]", results.toString());
        assertEquals("r3", report("dialog_show", "jump_img_name"));
        assertTrue(AllinSDK.onBackPressed());
        // Closing by back is tracked as close_type 1. r4 then fails as before, so once nothing is
        // shown, a further back press is not consumed.
        assertEquals("faces 1 1 2", report("dialog_close", "jumpkey", "function_type", "close_type", "repeat_check"));
        waitFor(() -> results.contains("20109 faces") && view("iv_image") == null);
        assertFalse(AllinSDK.onBackPressed());
    }

    @Test
    public void photoTickedByNameAndFailedOutOfAppJump() throws Exception {
        serve(conf("faces", 1, "").replace("}}", "},'jump_rules':[{'jump_rule_name':'a','image_link':'IMG/ok1.png'},"
                + "{'jump_rule_name':'a','pop_show':0,'jump_type':2,'jump_link':'x://y','image_link':'IMG/ok2.png'},"
                + "{'jump_rule_name':'c','image_link':'IMG/ok3.png'},{'jump_rule_name':'d','image_link':'IMG/ok4.png'}]}"));
        init();
        jump("faces");
        imageShown();
        view("ll_check_layout").performClick();
        AllinSDK.onBackPressed();
        // the next image of that name shows ticked for today, its box hidden
        waitFor(() -> view("ll_check_layout").getVisibility() == View.GONE);
        assertTrue(view("iv_check").isSelected());

        // no app opens the link: the next image at once, and none more on a return to the foreground
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A failed out-of-app jump reports 20104 and shows the next image, c, at once. Because c
        // is still the last dialog_show after the return to the foreground, d was not shown.
        assertEquals("20104 faces", next(() -> view("iv_image").performClick()));
        controller.pause().stop();
        controller.restart().resume();
        assertEquals("c", report("dialog_show", "jump_img_name"));
    }

    @Test
    public void configWithoutPhotosBeforeAnyActivityIsKept() throws Exception {
        // the config arrives while no activity lives and Glide has not started
        Glide.tearDown();
        // The activity is destroyed and Glide is torn down before init, so the config arrives with
        // no live activity.
        controller.pause().stop().destroy();
        serve(conf("gift", 0, "'jump_type':1,'jump_link':'game://gift'"));
        init();
        // Glide becomes initialized anyway, and the later check uses the kept config without a
        // second fetch.
        waitFor(Glide::isInitialized);
        assertEquals("1 gift", check("gift"));
        assertEquals(1, configRequests.get());
    }

    @Test
    public void appMarketDialogOpensTheStoreOrCloses() throws Exception {
        // function_type 2 with no jump_link gives 20102 before any dialog shows.
        serve(conf("store", 2, "'jump_link':'market://details?id=com.sample'"), conf("nolink", 2, ""));
        init();
        assertEquals("20102 nolink", jump("nolink"));

        assertEquals("1 store", jump("store"));
        waitFor(() -> view("tv_market") != null);
        assertEquals("store 2 0 0", report("dialog_show", "jumpkey", "function_type", "jump_type", "jump_inapp"));
        // The store button opens the market link, passes jump_link to the app-market listener,
        // tracks dialog_click, and closes the dialog.
        view("tv_market").performClick();
        assertEquals("market://details?id=com.sample", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("market://details?id=com.sample", told.get(0).getString("jump_link"));
        assertEquals("2 0", report("dialog_click", "function_type", "jump_type"));
        waitFor(() -> view("tv_market") == null);

        jump("store");
        waitFor(() -> view("tv_market") != null);
        // A back press handled by the frame view manager closes the dialog, which is tracked as
        // close_type 1.
        assertTrue(KwaiFrameViewManager.getInstance().handleBackPressed());
        waitFor(() -> view("tv_market") == null);
        assertEquals("store 2 1", report("dialog_close", "jumpkey", "function_type", "close_type"));

        // no store on the phone: a second result
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        jump("store");
        waitFor(() -> view("tv_market") != null);
        // With no store to resolve the link, the click reports 20104 as a second result for that
        // jump.
        assertEquals("20104 store", next(() -> view("tv_market").performClick()));
    }

    @Test
    public void initPreloadsPhotoImagesSilentlyIntoTheDiskCacheOnce() throws Exception {
        AtomicInteger loads = new AtomicInteger();
        // Glide is set up here with a global listener, so every resource that loads, whichever
        // cache serves it, adds to loads.
        Glide.init(activity, new GlideBuilder().addGlobalRequestListener(new RequestListener<Object>() {
            public boolean onLoadFailed(GlideException e, Object model, Target<Object> target, boolean first) {
                return false;
            }
            public boolean onResourceReady(Object resource, Object model, Target<Object> target, DataSource source, boolean first) {
                loads.incrementAndGet();
                return false;
            }
        }));
        serve(conf("faces", 1, "").replace("}}", "},'jump_rules':[{'image_link':'IMG/ok1.png'},{'image_link':'IMG/ok2.png'}]}"),
                conf("other", 0, "'jump_type':1,'jump_link':'game://x'"));
        init();
        // init alone preloads both photo images, with no listener result and no loading view.
        waitFor(() -> loads.get() == 2);
        assertTrue(results.isEmpty());
        assertFalse(loadingShown());

        // found in the disk cache, so Glide is not asked again
        init();
        waitFor(() -> configRequests.get() == 2);
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, loads.get());
    }
}
