/*
 * Runs the mock debug tool end to end under Robolectric against a MockWebServer that stands in for
 * the mock switch route. Each test calls start with a device id. start waits for the dispatcher's
 * switchAsked counter to move and then idles the main looper so the switch answer lands. The test
 * then looks for the floating ball among the window manager's views and for the panel in the
 * activity's decor view. It also checks toasts and the newest file in allin_api_log. tearDown
 * restores SDK_INT and releases the singleton's auto monitor model and API logger. It then runs 6
 * seconds of main-looper time and shuts the server down.
 */
package com.teltatra.sdk.allin.comp.tools_mock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.teltatra.sdk.allin.R;
import com.teltatra.sdk.allin.TestHosts;
import com.teltatra.sdk.allin.TestSdk;
import com.teltatra.sdk.allin.comp.tools_mock.view.FloatBallView;
import com.teltatra.sdk.allin.comp.tools_mock.view.FuncPanelView;
import com.teltatra.sdk.allin.core.AllinSDK;
import com.teltatra.sdk.allin.core.data.AllinDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The debug tool through the start and AllinSDK.invoke("commonComp", ...), with the mock switch on a MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class ToolsMockTemplateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the init listener as "module.func code". It is a copy-on-write list so adds and
     * reads from different threads need no lock.
     */
    private final List<String> callbacks = new CopyOnWriteArrayList<>();
    private final MockWebServer server = new MockWebServer();
    /**
     * Counts only requests to the switch route, including ones answered with 500. start compares
     * it before and after init to learn that the request went out.
     */
    private final AtomicInteger switchAsked = new AtomicInteger();
    /**
     * Captured when the test instance is built, so tearDown can put SDK_INT back after a test
     * overrides it by reflection.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // the backend lists "mock_device" of sample_app; "down" gets an error
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                HttpUrl url = request.getRequestUrl();
                // Any other path gets 404 and is not counted.
                if (!url.encodedPath().equals("/rest/tools/mock/switch")) {
                    return new MockResponse().setResponseCode(404);
                }
                switchAsked.incrementAndGet();
                // The count is taken first, so start still sees that the request arrived even
                // though this device gets a 500.
                if ("down".equals(url.queryParameter("device_id"))) {
                    return new MockResponse().setResponseCode(500);
                }
                // open is true only when both ids match, so "other_device" under sample_app gets
                // {"result":1,"open":false}.
                boolean open = "sample_app".equals(url.queryParameter("app_id"))
                        && "mock_device".equals(url.queryParameter("device_id"));
                return new MockResponse().setBody("{\"result\":1,\"open\":" + open + "}");
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // SDK_INT is a static field shared across tests, so an override left in place would change
        // later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        ToolsMockTemplate.getInstance().getAutoMonitorModel().release();
        ToolsMockTemplate.getInstance().getApiLogger().release();
        // Six seconds of simulated time let delayed main-looper tasks, such as pending toasts, run
        // out before the server stops.
        idle(6000);
        server.shutdown();
    }

    private static void idle(long ms) {
        // idleFor runs every main-looper task due within ms of simulated time; idle(0) runs only
        // tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The game starts on a device with this id and gets the mock switch's answer. */
    private void start(String deviceId) throws Exception {
        // The device id is set before the SDK starts, so the switch request carries it as
        // device_id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        AllinSDK.attachBaseContext(app, app.getBaseContext());
        AllinSDK.appOnCreate(app);
        TestHosts.pointAllHostsAt(server.url("/").toString().replaceAll("/$", ""));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Snapshot taken before init, so the loop below can detect the request that init triggers.
        int asked = switchAsked.get();
        // the player agreed before; every test's clock starts anew, so the privacy step's fast-click window is cleared
        AllinDataManager.getInstance().setPrivacyAgree(true);
        TestSdk.clearFastClicks();
        AllinSDK.init(null, (module, func, code, msg, data) -> callbacks.add(module + "." + func + " " + code));
        // Waits at most 100 × 20 ms, two real seconds, for the background request. If none arrives
        // it falls through, and the ball assertions decide the test.
        for (int i = 0; i < 100 && switchAsked.get() == asked; i++) {
            Thread.sleep(20);
        }
        // the answer reaches the main thread
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            idle(0);
        }
    }

    private FloatBallView ball() {
        // The ball is added through the activity's WindowManager, not the decor view, so it is
        // found among the shadow's added views. The method returns null after hideMockFloat or
        // when the switch was closed.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (view instanceof FloatBallView) {
                return (FloatBallView) view;
            }
        }
        return null;
    }

    /** the panel in the game's decor view: FuncPanelView > its layout > the grid */
    private FuncPanelView panel() {
        View grid = game.findViewById(R.id.mock_allin_lv_func_panel);
        // Climbs two parents from the grid to reach the FuncPanelView. It returns null while the
        // panel has never been inflated.
        return grid == null ? null : (FuncPanelView) grid.getParent().getParent();
    }

    private FuncPanelView tapBall() {
        ball().performClick();
        // The click's effect is run on the main looper before the panel's visibility is read.
        idle(0);
        return panel();
    }

    private String panelLog() {
        idle(0);
        // Every adapter item becomes one line ending in a newline, which is why tests compare with
        // endsWith.
        Adapter log = ((AdapterView<?>) game.findViewById(R.id.mock_allin_lv_log)).getAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < log.getCount(); i++) {
            text.append(log.getItem(i)).append('\n');
        }
        return text.toString();
    }

    private void toast(String expected) {
        // Polls 70 times with 100 ms of simulated time each, up to 7 seconds, until a toast with
        // exactly this text is in the decor view.
        for (int i = 0; i < 70; i++) {
            TextView text = game.getWindow().getDecorView().findViewById(R.id.toast_message);
            if (text != null && expected.equals(text.getText().toString())) {
                return;
            }
            idle(100);
        }
        fail("no toast " + expected);
    }

    /** The newest API log file's text, "" for none. */
    private String apiLog() throws Exception {
        File[] files = new File(app.getExternalFilesDir(null), "allin_api_log").listFiles();
        // listFiles gives null when the directory does not exist. Both null and an empty directory
        // read as "", meaning the monitor never wrote.
        if (files == null || files.length == 0) {
            return "";
        }
        // Files are sorted by path name and the last one is taken as the newest.
        Arrays.sort(files);
        return new String(Files.readAllBytes(files[files.length - 1].toPath()), "UTF-8");
    }

    private static Map<String, Object> js() {
        // One-entry params for callJs. The log records them as "{js=1}".
        return Map.of("js", "1");
    }

    /**
     * Only mock_device under sample_app gets the ball. "other_device" gets open=false and "down"
     * gets a 500, and in both cases showMockFloat shows nothing and callJs is not logged. The
     * listed device logs both the call and its false result.
     */
    @Test
    public void onlyAListedDeviceGetsTheBallAndTheMonitor() throws Exception {
        start("other_device");
        assertNull(ball());
        start("down");
        assertNull(ball());
        AllinSDK.invoke("commonComp", "showMockFloat", null);
        AllinSDK.invoke("commonComp", "callJs", js());
        assertNull(ball());
        assertEquals("", apiLog());

        start("mock_device");
        assertTrue(ball().isAttachedToWindow());
        AllinSDK.invoke("commonComp", "callJs", js());
        // The whole log is the failure message, so a mismatch shows what was written.
        assertTrue(apiLog(), apiLog().contains(" call commonComp.callJs {js=1}\n"));
        assertTrue(apiLog().contains(" result commonComp.callJs false\n"));
        tapBall();
        assertTrue(panelLog().contains("悬浮球展示，自动开启api检测"));
    }

    @Test
    public void belowQTheMonitorWaitsForTheStoragePermission() throws Exception {
        // Pretends to run on API 28, below Q, where the tool needs WRITE_EXTERNAL_STORAGE before
        // the monitor can write its log.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        // Returning true for the rationale makes the tool show its reason dialog before the system
        // request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        start("mock_device");
        assertTrue(ball().isAttachedToWindow());
        // the user reads the reason, agrees, and the system answers denied
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The shadow records the permission request as an activity started for result. Sending
        // back the names and a result of -1, PERMISSION_DENIED, plays the system's refusal.
        ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1}));
        toast("请同意权限后使用功能");
        AllinSDK.invoke("commonComp", "callJs", js());
        // After the denial the monitor never starts, so no log file appears.
        assertEquals("", apiLog());

        // Once the permission is granted, a fresh start lets the monitor write.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start("mock_device");
        AllinSDK.invoke("commonComp", "callJs", js());
        assertTrue(apiLog().contains(" call commonComp.callJs {js=1}\n"));
    }

    /** A touch at these screen coordinates; the ball follows the finger, so in the ball it stays at (10, 10). */
    private static void touch(View ball, int action, float rawX, float rawY) {
        // obtain sets both the local and the raw coordinates to (rawX, rawY). offsetLocation
        // shifts only the local pair, so a MOVE at (110, 60) is offset by (-100, -50) to local
        // (10, 10) while its raw values stay put.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, rawX, rawY, 0);
        event.offsetLocation(10 - rawX, 10 - rawY);
        ball.dispatchTouchEvent(event);
    }

    /**
     * hide and show reuse the same ball view. A drag moves the ball without toggling the panel, a
     * tap toggles the panel, and a long press on the panel hides it. After a hide across an
     * activity change, show reattaches to the new activity.
     */
    @Test
    public void theBallShowsHidesDragsAndTogglesThePanel() throws Exception {
        start("mock_device");
        FloatBallView ball = ball();
        AllinSDK.invoke("commonComp", "hideMockFloat", null);
        assertNull(ball());
        AllinSDK.invoke("commonComp", "showMockFloat", null);
        assertEquals(ball, ball());

        // a drag moves the ball and opens nothing
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_MOVE, 110, 60);
        touch(ball, MotionEvent.ACTION_UP, 110, 60);
        idle(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        // The drag moved raw coordinates by (100, 50), and the ball's window position ends at
        // (120, 70).
        assertEquals(120, params.x);
        assertEquals(70, params.y);
        assertNull(panel());

        // a tap opens the panel, the next hides it, a long press hides it too
        touch(ball, MotionEvent.ACTION_DOWN, 120, 70);
        touch(ball, MotionEvent.ACTION_UP, 122, 70);
        idle(0);
        FuncPanelView panel = panel();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Each tap on the ball flips the panel between VISIBLE and GONE.
        assertEquals(View.GONE, tapBall().getVisibility());
        assertEquals(View.VISIBLE, tapBall().getVisibility());
        panel.performLongClick();
        assertEquals(View.GONE, panel.getVisibility());

        // hidden while its activity finishes, then shown: ball and panel come over the next activity
        AllinSDK.invoke("commonComp", "hideMockFloat", null);
        game.finish();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        AllinSDK.invoke("commonComp", "showMockFloat", null);
        // After the old activity finished, the ball is rebuilt on the new activity's context
        // rather than the finished one.
        assertEquals(game, ball().getContext());
        assertEquals(View.VISIBLE, tapBall().getVisibility());
    }

    @Test
    public void theCommandBoxRunsTypedDelayedAndRejectsBadJson() throws Exception {
        start("mock_device");
        tapBall();
        EditText cmd = game.findViewById(R.id.mock_allin_et_cmd);
        EditText delay = game.findViewById(R.id.mock_allin_et_cmd_time_delay);
        View invoke = game.findViewById(R.id.mock_allin_btn_invoke);
        // A command is JSON with module, func, optional returnType and args. This one runs callJs
        // with {js=1} and expects a BOOL.
        cmd.setText("{\"module\":\"commonComp\",\"func\":\"callJs\",\"returnType\":\"BOOL\",\"args\":{\"js\":\"1\"}}");
        invoke.performClick();
        toast("cmd结果：false");
        // A successful run clears the box.
        assertEquals("", cmd.getText().toString());
        assertTrue(apiLog().contains(" call commonComp.callJs {js=1}\n"));

        cmd.setText("{\"module\":\"commonComp\",\"func\":\"hideMockFloat\"}");
        delay.setText("500");
        invoke.performClick();
        // A 500 ms delay is held on the main looper: after 499 ms the ball is still there, and the
        // last millisecond hides it.
        idle(499);
        assertTrue(ball().isAttachedToWindow());
        idle(1);
        assertNull(ball());
        // a delay that is no number runs the command at once
        delay.setText("1.5");
        cmd.setText("{\"module\":\"commonComp\",\"func\":\"showMockFloat\"}");
        invoke.performClick();
        idle(0);
        assertTrue(ball().isAttachedToWindow());

        delay.setText("");
        // Unparsable JSON shows the format toast and leaves the text in the box for editing.
        cmd.setText("{module");
        invoke.performClick();
        toast("请检查CMD格式");
        assertEquals("{module", cmd.getText().toString());
    }

    @Test
    public void theMonitorSwitchReportsStopsAndRestarts() throws Exception {
        start("mock_device");
        tapBall();
        GridView grid = game.findViewById(R.id.mock_allin_lv_func_panel);
        // 100 ms of simulated time lets the grid lay out its children, so getChildAt returns
        // views.
        idle(100);
        AllinSDK.invoke("commonComp", "callJs", js());
        grid.getChildAt(0).performClick();
        // The report is JsonUtil.jsonFormat output with six spaces per level. One callJs was
        // counted once as a call and once as a result.
        String report = "API检测报告：\n{\n      \"commonComp\":{\n            \"callJs\":{\n                  \"calls\":1,\n"
                + "                  \"results\":1\n            }\n      }\n}";
        assertTrue(panelLog(), panelLog().endsWith("-----API检测-----\n关闭API检测，生成报告\n" + report + "\n"));
        assertTrue(apiLog().endsWith(report + "\n"));
        AllinSDK.invoke("commonComp", "hideMockFloat", null);
        // Stopping the monitor also stops logging, so hideMockFloat is absent.
        assertFalse(apiLog().contains("hideMockFloat"));

        grid.getChildAt(0).performClick();
        assertTrue(panelLog().endsWith("重新开启API检测\n"));
        AllinSDK.invoke("commonComp", "callJs", js());
        assertTrue(apiLog().endsWith(" result commonComp.callJs false\n"));
        // The newest log after the restart holds no report, so the restart writes into a file
        // without the old report.
        assertFalse(apiLog().contains("报告"));

        // no crash plugin is packed
        grid.getChildAt(1).performClick();
        // -1003 is the code AllinSDK answers for a module with no loaded plugin.
        assertTrue(callbacks.contains("crash.testCrash -1003"));
    }
}
