/*
 * Drives the internal tools through AllinSDK.invoke("commonComp", ...): ping, the game web view in
 * an activity or floating, and the upgrade check, download, install and page flows. setUp starts
 * the SDK and a MockWebServer. The server answers the exact version route from the volatile
 * version field and every other path with the APK bytes. init installs a listener that records
 * "module.func code data" and marks callbacks delivered off the main looper. await drains those
 * lines while idling the main looper. newer builds a version answer one code above the running app
 * whose checksum is the MD5 of APK, so tests can make the download check pass or fail.
 */
package com.teltatra.sdk.allin.internaltools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltatra.sdk.allin.TestHosts;
import com.teltatra.sdk.allin.TestSdk;
import com.teltatra.sdk.allin.base.allinbase.utils.DeviceUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.webview.container.ContainerActivity;
import com.teltatra.sdk.allin.core.AllinSDK;
import com.teltatra.sdk.allin.core.allin.AllinSystemUtils;
import com.teltatra.sdk.allin.core.data.AllinDataManager;
import com.teltatra.sdk.allin.core.data.AllinSDKInitParams;
import com.teltatra.sdk.allin.core.wrapper.track.TraceIdManager;
import com.teltatra.sdk.allin.core.wrapper.track.TrackingTemplate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The internal tools through AllinSDK.invoke("commonComp", ...) and the SDK init; the backend is a MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class InternalToolsImplTest {
    /**
     * Tracking reports collected by the tracker TestSdk builds over this list, as "event json"
     * lines. setUp clears it after each init.
     */
    private static final List<String> REPORTS = new ArrayList<>();
    private static final TrackingTemplate TRACKER = TestSdk.tracker(REPORTS);
    /**
     * Served as the download body. setUp fills all 50000 bytes with 7, so the checksum in newer is
     * fixed.
     */
    private static final byte[] APK = new byte[50000];
    private final List<String> callbacks = new ArrayList<>();
    private final MockWebServer server = new MockWebServer();
    /** the version route's answer; "" fails with HTTP 500 */
    private volatile String version = "{\"result\":1,\"latest_version_code\":0}";
    private Application app;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        Arrays.fill(APK, (byte) 7);
        app = RuntimeEnvironment.getApplication();
        AllinSDK.attachBaseContext(app, app.getBaseContext());
        AllinSDK.appOnCreate(app);
        AllinDataManager.getInstance().setPrivacyAgree(true);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only this exact path and query is the version route. Every other path, including
                // /game.apk, streams the APK bytes.
                if (request.getPath().equals("/app/version?app_id=sample_app")) {
                    return version.isEmpty() ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(version);
                }
                return new MockResponse().setBody(new Buffer().write(APK));
            }
        });
        server.start();
        TestHosts.pointAllHostsAt(server.url("").toString().replaceAll("/$", ""));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Tracking reports made during setUp are cleared, so a test sees only its own.
        TRACKER.init();
        REPORTS.clear();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void init(AllinSDKInitParams params) {
        TestSdk.clearFastClicks();
        AllinSDK.init(params, (module, func, code, msg, data) -> {
            // The list is guarded because callbacks may arrive on other threads while await scans
            // it. Expected strings never end in " OFF-MAIN", so an equality check also checks that
            // the answer came on the main looper.
            synchronized (callbacks) {
                callbacks.add(module + "." + func + " " + code + " " + data
                        + (Looper.myLooper() == Looper.getMainLooper() ? "" : " OFF-MAIN"));
            }
        });
    }

    private static Object call(String func, Object... args) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < args.length; i += 2) {
            params.put((String) args[i], args[i + 1]);
        }
        return AllinSDK.invoke("commonComp", func, params);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next callback of func ("code data"), the main looper running meanwhile. */
    private String await(String func) throws Exception {
        // Up to 1000 rounds of idle plus a 10 ms sleep. The matched line is removed, so the next
        // await for the same function waits for a new answer.
        for (int i = 0; i < 1000; i++) {
            idle();
            synchronized (callbacks) {
                for (String line : callbacks) {
                    if (line.startsWith("commonComp." + func + " ")) {
                        callbacks.remove(line);
                        // Keeps the text after the first space, so "commonComp.pingAsync 1 {...}"
                        // becomes "1 {...}".
                        return line.substring(line.indexOf(' ') + 1);
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError(func + " never answered: " + callbacks);
    }

    private JSONObject upgradeAnswer() throws Exception {
        String answer = await("onAppUpgradeListener");
        // Drops the code before the next space and parses the rest as the upgrade data.
        return new JSONObject(answer.substring(answer.indexOf(' ') + 1));
    }

    private static View view(View root, String id) {
        // View ids are looked up by resource name through ResUtil.
        return root.findViewById(ResUtil.getId(root.getContext(), id));
    }

    /** a view of the latest dialog */
    private static View tip(String id) {
        return view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    private static boolean upgradeCompleted() throws Exception {
        // mUpgradeCompleted is private, so it is read by reflection on the singleton.
        Field field = AllinDataManager.class.getDeclaredField("mUpgradeCompleted");
        field.setAccessible(true);
        return field.getBoolean(AllinDataManager.getInstance());
    }

    private String newer(int type, boolean force, Object... more) throws Exception {
        // One version code above the running app makes the answer an upgrade. file_size is 50000,
        // and %032x zero-pads the MD5 to 32 lowercase hex digits.
        JSONObject info = new JSONObject().put("result", 1).put("force_update", force)
                .put("package", app.getPackageName()).put("latest_version_code", AllinSystemUtils.getVersionCode() + 1)
                .put("download_url", server.url("/game.apk").toString()).put("download_url_type", type)
                .put("file_size", APK.length)
                .put("checksum", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(APK))));
        // Extra key and value pairs add or override fields. JSONObject.NULL writes package as JSON
        // null.
        for (int i = 0; i < more.length; i += 2) {
            info.put((String) more[i], more[i + 1]);
        }
        return info.toString();
    }

    /**
     * An unresolvable host maps to "-3" and a sync call without a host returns null. An async ping
     * answers code 1 with a numeric round trip, and without a host it answers 20052 with null
     * data.
     */
    @Test
    public void pingAnswersTheRoundTripOrAnErrorCode() throws Exception {
        init(null);
        assertEquals("{\"nosuchhost.invalid\":\"-3\"}", call("pingSync", "host", "nosuchhost.invalid").toString());
        assertNull(call("pingSync"));

        call("pingAsync", "host", "127.0.0.1", "timeout", 2);
        assertTrue(await("pingAsync").matches("1 \\{\"127.0.0.1\":\"[0-9.]+\"}"));
        call("pingAsync");
        assertEquals("20052 null", await("pingAsync"));
    }

    @Test
    public void gameWebViewOpensInAnActivityReportsShareAndClose() throws Exception {
        init(null);
        call("initConfig", "windowStyle", 0, "shareList", new ArrayList<>(Arrays.asList("wechat", "qq")));
        // An empty url starts no activity.
        call("openWebViewUrl", "url", "");
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        call("openWebViewUrl", "url", "https://game.example/event");
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The captured intent is used to build the container activity, which the test environment
        // does not launch by itself.
        ActivityController<ContainerActivity> page = Robolectric.buildActivity(ContainerActivity.class, intent).setup();
        View root = page.get().findViewById(android.R.id.content);
        view(root, "game_iv_share").performClick();
        // The second child is "qq", so the share bar keeps the order of shareList.
        TextView qq = (TextView) ((ViewGroup) view(root, "game_share_list")).getChildAt(1);
        assertEquals("qq", qq.getText().toString());
        qq.performClick();
        // substring(2) drops the "1 " code prefix before parsing the share JSON.
        JSONObject share = new JSONObject(await("onClickShareCallback").substring(2));
        assertEquals("qq", share.getString("shareType"));
        assertTrue(share.getString("showUrl"), share.getString("showUrl").startsWith("https://game.example/event"));

        call("closeWebView");
        idle();
        assertTrue(page.get().isFinishing());
        // onWebViewClosed is awaited only after the page is destroyed.
        page.destroy();
        assertEquals("1 {}", await("onWebViewClosed"));
    }

    @Test
    public void floatingGameWebViewIsSizedByItsRect() throws Exception {
        init(null);
        Map<String, Object> rect = new HashMap<>();
        // The scales are percentages of the screen: 50 gives half the width, and 60 on a 2000 px
        // tall screen gives 1200 px.
        rect.put("widthScale", 50);
        rect.put("heightScale", 60);
        call("initConfig", "windowStyle", 1, "rect", rect, "hideTitle", true);
        call("openWebViewUrl", "url", "https://game.example/float");
        idle();
        View title = view(game.getWindow().getDecorView(), "game_title_bar");
        assertEquals(View.GONE, title.getVisibility());
        // The size is set on the title bar's parent, the floating container.
        ViewGroup.LayoutParams size = ((View) title.getParent()).getLayoutParams();
        assertEquals(DeviceUtil.getCurrentScreenWidth() / 2, size.width);
        assertEquals(DeviceUtil.getCurrentScreenHeight() * 60 / 100, size.height);

        call("closeWebView");
        assertEquals("1 {}", await("onWebViewClosed"));
        assertNull(view(game.getWindow().getDecorView(), "game_title_bar"));

        // the game's own thread opens and at once closes: the close follows the open
        Thread gameThread = new Thread(() -> {
            call("openWebViewUrl", "url", "https://game.example/float");
            call("closeWebView");
        });
        gameThread.start();
        // Both calls came from a thread other than the main one, and the close still ran after the
        // open, so the view is gone.
        gameThread.join();
        assertEquals("1 {}", await("onWebViewClosed"));
        assertNull(view(game.getWindow().getDecorView(), "game_title_bar"));
    }

    @Test
    public void upgradeCheckAnswersEachCase() throws Exception {
        init(null);
        // init runs its own check. latest_version_code 0 is no newer version, so isUpgrade is
        // false.
        assertEquals("1 {\"isUpgrade\":false}", await("onAppUpgradeListener"));
        version = "";
        call("checkAppUpgrade");
        // An HTTP 500 is passed on as code 500 with null data.
        assertEquals("500 null", await("onAppUpgradeListener"));
        version = "{\"result\":20031}";
        call("checkAppUpgrade");
        // A non-1 result code is passed on unchanged, with {} as data.
        assertEquals("20031 {}", await("onAppUpgradeListener"));
        version = newer(0, false, "package", JSONObject.NULL);
        call("checkAppUpgrade");
        // A null package gives 20046.
        assertEquals("20046 {}", await("onAppUpgradeListener"));

        // A forced type 3 upgrade is handled by the SDK and shows the description in its tip. The
        // close button is hidden because the upgrade is forced.
        version = newer(3, true, "description", "New season");
        call("checkAppUpgrade");
        JSONObject info = upgradeAnswer();
        assertTrue(info.getBoolean("isUpgrade") && info.getBoolean("sdkHandled") && info.getBoolean("force"));
        assertEquals(AllinSystemUtils.getVersionCode() + 1, info.getInt("version"));
        assertEquals(3, info.getInt("upgradeType"));
        assertEquals(APK.length, info.getLong("size"));
        assertEquals("New season", ((TextView) tip("tip_tv")).getText().toString());
        assertEquals(View.GONE, tip("close_btn").getVisibility());
    }

    @Test
    public void initCloseFlagsAndCustomUiLeaveTheUpgradeToTheGame() throws Exception {
        // closeOptionalUpgradeDialog suppresses the SDK's tip for an optional upgrade found by
        // init's own check. The game then gets sdkHandled false and no dialog shows.
        version = newer(3, false);
        AllinSDKInitParams params = new AllinSDKInitParams();
        params.closeOptionalUpgradeDialog = true;
        init(params);
        assertFalse(upgradeAnswer().getBoolean("sdkHandled"));
        assertNull(ShadowDialog.getLatestDialog());
        // the game's own check is not an init check
        call("checkAppUpgrade");
        assertTrue(upgradeAnswer().getBoolean("sdkHandled"));

        // upgradeCustomUI is set on the same params object after init, and the next check leaves
        // the upgrade to the game.
        params.upgradeCustomUI = true;
        ShadowDialog.reset();
        call("checkAppUpgrade");
        assertFalse(upgradeAnswer().getBoolean("sdkHandled"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sdkDownloadsChecksAndInstallsTheApk() throws Exception {
        version = newer(1, false);
        init(null);
        await("onAppUpgradeListener");
        // The size shows in KB with one decimal: 50000 / 1024 = 48.83, printed as 48.8KB.
        assertTrue(((TextView) tip("tip_tv")).getText().toString().contains("(48.8KB)"));
        tip("bottom_tv").performClick();
        Intent install = null;
        // The download runs in the background. This polls up to 500 × 10 ms for the install intent
        // while idling the main looper.
        for (int i = 0; i < 500 && install == null; i++) {
            Thread.sleep(10);
            idle();
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        // The APK is offered through a FileProvider content uri under allin_upgrade, named after
        // the new version code.
        assertEquals("content://com.teltatra.sdk.allin.allin.fileprovider/allin_upgrade/upgrade_"
                + (AllinSystemUtils.getVersionCode() + 1) + ".apk", uri.toString());
        // The uri path resolves under the cache dir, and the file must hold exactly the served
        // bytes.
        File apk = new File(app.getCacheDir(), uri.getPath());
        assertTrue(Arrays.equals(APK, Files.readAllBytes(apk.toPath())));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertTrue(upgradeCompleted());

        // a wrong checksum installs nothing and shows the tip again
        version = newer(1, true, "checksum", "0123456789abcdef0123456789abcdef");
        call("checkAppUpgrade");
        await("onAppUpgradeListener");
        Dialog failing = ShadowDialog.getLatestDialog();
        tip("bottom_tv").performClick();
        // Waits until the latest dialog is neither the original tip nor the progress dialog, which
        // means the tip was shown again.
        for (int i = 0; i < 500 && (ShadowDialog.getLatestDialog() == failing
                || ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(tip("tip_tv"));
        // The rejected download is deleted and no install starts.
        assertFalse(apk.exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * A type 3 upgrade opens download_url in a browser and counts as done only after close. Its
     * request, show and cancel reports carry the update trace id. Type 2 opens the store page, and
     * when no store answers, store_fail_type 3 opens the download url instead.
     */
    @Test
    public void browserAndStoreUpgradesOpenTheirPagesAndCloseReports() throws Exception {
        version = newer(3, false);
        init(null);
        await("onAppUpgradeListener");
        // The trace id is read after the answer, and every report of this upgrade must carry it.
        String traceId = TraceIdManager.getInstance().getUpdateTraceId();
        tip("bottom_tv").performClick();
        assertEquals(server.url("/game.apk").toString(), shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(upgradeCompleted());
        tip("close_btn").performClick();
        idle();
        assertTrue(upgradeCompleted());
        for (String event : new String[]{"allin_sdk_update_request", "allin_sdk_update_show", "allin_sdk_update_cancel_click"}) {
            // When an event was never reported, the line is just the event name, so the assertion
            // fails with that name as its message.
            String line = REPORTS.stream().filter(r -> r.startsWith(event + " ")).findFirst().orElse(event);
            assertTrue(line, line.contains("\"traceId\":\"" + traceId + "\""));
        }

        // the store's page, or store_fail_type's way when no store answers (starting an unknown intent fails, as on a phone)
        version = newer(2, false, "store_fail_type", 3);
        call("checkAppUpgrade");
        await("onAppUpgradeListener");
        // With checkActivities on, starting an intent that resolves to no activity throws, so the
        // store intent fails until a store is registered.
        shadowOf(app).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(server.url("/game.apk").toString()));
        // Only a browser resolves here, so the first click falls back to the download url in the
        // browser.
        installed(browser, "com.browser");
        tip("bottom_tv").performClick();
        assertEquals(browser.getData(), shadowOf(app).getNextStartedActivity().getData());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        installed(market, "com.store");
        tip("bottom_tv").performClick();
        assertEquals(market.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    private void installed(Intent intent, String packageName) {
        // Registers an activity from this package to answer the intent, so it resolves while
        // checkActivities is on.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
