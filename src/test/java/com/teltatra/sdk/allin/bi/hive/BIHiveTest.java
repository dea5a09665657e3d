/*
 * Robolectric tests of BIHive uploads, with every host pointed at a local MockWebServer. setUp
 * attaches the SDK to the application, starts the server and redirects hosts to its base URL.
 * nextUpload polls the server in 10 ms slices and advances the main looper between polls, so retry
 * and interval timers can fire. batch checks the upload path and parses the body as a JSON array
 * of records, and records filters them by eventPackage.action. Responses are queued per test, with
 * 500 for a failed upload and OK for success.
 */
package com.teltatra.sdk.allin.bi.hive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.teltatra.sdk.allin.TestHosts;
import com.teltatra.sdk.allin.base.allinbase.report.Reporter;
import com.teltatra.sdk.allin.base.allinbase.report.SessionManager;
import com.teltatra.sdk.allin.core.AllinSDK;
import com.teltatra.sdk.allin.core.allin.AllinSystemUtils;
import com.teltatra.sdk.allin.core.data.AllinDataManager;
import com.teltatra.sdk.allin.core.data.AllinSDKGameData;
import com.teltatra.sdk.allin.core.data.AllinSDKUserData;
import com.teltatra.sdk.allin.core.eventbus.KwaiEventBus;
import com.teltatra.sdk.allin.core.wrapper.track.TraceIdManager;
import com.teltatra.sdk.allin.plugin.hive.HiveTracker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** BIHive with the sample game's config, its hive host pointed at a MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class BIHiveTest {
    /**
     * Success body; tests queue a 500 response before it to force a failed upload.
     */
    private static final MockResponse OK = new MockResponse().setBody("{\"status\":1}");
    private final MockWebServer server = new MockWebServer();
    private Application app;

    /** An object value, as LocalPushImpl reports its DateComponent. */
    static class Bean {
        /**
         * A plain object value, expected in the upload as a nested object with its hour field.
         */
        String hour = "08";
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AllinSDK.attachBaseContext(app, app);
        server.start();
        // The trailing slash is stripped so that paths like /rest/hive/... join without a double
        // slash.
        TestHosts.pointAllHostsAt(server.url("").toString().replaceAll("/$", ""));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The next upload, the main looper running the callbacks meanwhile and its clock moving on by
     * the given seconds every 10 ms; null if none comes.
     */
    private RecordedRequest nextUpload(int waitMs, int secondsPerRound) throws Exception {
        // waitMs / 10 rounds: 3000 ms gives 300 polls, and with one second per round the clock can
        // advance up to 300 s.
        for (int i = 0; i < waitMs / 10; i++) {
            // Polled before idling, so a request already sent returns without moving the clock.
            RecordedRequest request = server.takeRequest(10, TimeUnit.MILLISECONDS);
            if (request != null) {
                return request;
            }
            // With zero seconds this still runs callbacks that are already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(secondsPerRound));
        }
        return null;
    }

    private RecordedRequest nextUpload(int waitMs) throws Exception {
        return nextUpload(waitMs, 0);
    }

    /** The next batch, which the report interval brings. */
    private JSONArray uploadedAfterInterval() throws Exception {
        // One second per round lets the report interval elapse within the wait.
        RecordedRequest upload = nextUpload(3000, 1);
        assertNotNull("no upload after the interval", upload);
        return batch(upload);
    }

    private static JSONArray batch(RecordedRequest upload) throws Exception {
        // Every upload must use this path, with the app id as a query.
        assertEquals("/rest/hive/v2/upload?app_id=sample_app", upload.getPath());
        return new JSONArray(upload.getBody().readUtf8());
    }

    private static List<JSONObject> records(JSONArray batch, String action) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < batch.length(); i++) {
            if (action.equals(batch.getJSONObject(i).getJSONObject("eventPackage").getString("action"))) {
                found.add(batch.getJSONObject(i));
            }
        }
        return found;
    }

    @Test
    public void randomIdUploadedAtAppCreateAndSentAgainOnFailureFourTimesAtMost() throws Exception {
        // Five failures are queued, but only the first send and three repeats, four in all, are
        // expected to use them.
        for (int i = 0; i < 5; i++) {
            server.enqueue(new MockResponse().setResponseCode(500));
        }
        BIHive.getInstance().onAppCreate(app);

        RecordedRequest first = nextUpload(3000);
        assertNotNull(first);
        assertEquals("POST", first.getMethod());
        String body = first.getBody().readUtf8();
        JSONArray batch = new JSONArray(body);
        assertEquals(1, batch.length());
        JSONObject tracker = batch.getJSONObject(0);
        JSONObject common = tracker.getJSONObject("commonPackage");
        assertEquals("sample_app", common.getString("appId"));
        assertEquals(AllinSystemUtils.getRandomId(), common.getString("randomId"));
        assertEquals("vivo", common.getString("channel"));
        // The first record is expected to carry increment id 0.
        assertEquals(0, tracker.getLong("clientIncrementId"));
        JSONObject event = tracker.getJSONObject("eventPackage");
        assertEquals("allin_sdk_randomid", event.getString("action"));
        assertEquals("bi-hive", event.getJSONObject("elementParams").getString("allin_plugin_name"));
        assertFalse(tracker.getString("timeZone").isEmpty());
        // Sends 2 to 4 must repeat the first body exactly.
        for (int i = 2; i <= 4; i++) {
            RecordedRequest again = nextUpload(3000);
            assertNotNull("send " + i, again);
            assertEquals(body, again.getBody().readUtf8());
        }
        assertNull("a fifth send", nextUpload(500));

        // An empty host is expected to stop the random id upload entirely.
        TestHosts.pointAllHostsAt("");
        BIHive.getInstance().onAppCreate(app);
        assertNull("uploaded without a hive host", nextUpload(500));
    }

    @Test
    public void reportsUploadedInBatchesWithCommonPackageAndDynamicParams() throws Exception {
        // an event tracked before init (no config yet) gets its common package too
        Field config = HiveTracker.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(HiveTracker.getInstance(), null);
        HiveTracker.getInstance().track("allin_test_before_init", null);
        BIHive.getInstance().init();
        AllinSDKGameData game = new AllinSDKGameData();
        game.serverId = "s7";
        AllinDataManager.getInstance().setGameData(game);
        // The user id u9 is expected in the common package as gameId.
        AllinDataManager.getInstance().setUserData(new AllinSDKUserData("u9"));
        Map<String, Object> params = new HashMap<>();
        params.put("result", "1");
        params.put("date_components", new Bean());
        Reporter.report("gateway", "3.5.30", "allin_test_report", params);
        Reporter.report("quick-jump", "3.5.30", "allin_test_null_params", null);
        // Sent with the tracker id "other", so it must be absent from the hive batch; the loop
        // below uses "hive" and is included.
        Reporter.reportBySDKId("push-local", "3.5.0", "other", "allin_test_other_tracker", params);

        // the first upload fails: the same records go again one interval later
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(OK);
        JSONArray failed = uploadedAfterInterval();
        JSONArray batch = uploadedAfterInterval();
        assertEquals(failed.toString(), batch.toString());
        assertEquals(1, records(batch, "allin_test_null_params").size());
        assertEquals("sample_app", records(batch, "allin_test_before_init").get(0)
                .getJSONObject("commonPackage").getString("appId"));
        assertEquals(0, records(batch, "allin_test_other_tracker").size());
        List<JSONObject> sent = records(batch, "allin_test_report");
        assertEquals(1, sent.size());
        JSONObject tracker = sent.get(0);
        JSONObject common = tracker.getJSONObject("commonPackage");
        assertEquals("sample_app", common.getString("appId"));
        assertEquals("s7", common.getString("serverId"));
        assertEquals("u9", common.getString("gameId"));
        assertEquals(SessionManager.getInstance().getSessionId(), common.getString("sessionId"));
        assertEquals(AllinSystemUtils.getDeviceID(), common.getString("deviceId"));
        assertEquals(AllinSystemUtils.getAcceptLanguage(true), common.getString("acceptLanguage"));
        // Records after the first carry a positive increment id.
        assertTrue(tracker.getLong("clientIncrementId") > 0);
        JSONObject element = tracker.getJSONObject("eventPackage").getJSONObject("elementParams");
        assertEquals("1", element.getString("result"));
        assertEquals("08", element.getJSONObject("date_components").getString("hour"));
        assertEquals("gateway", element.getString("allin_plugin_name"));

        // a full batch goes at once, without waiting for the interval
        server.enqueue(OK);
        // LOG_REPORT_COUNT records must trigger an upload with the clock held still, since
        // nextUpload(3000) moves it by zero seconds.
        for (int i = 0; i < BIHive.LOG_REPORT_COUNT; i++) {
            Reporter.reportBySDKId("push-local", "3.5.0", "hive", "allin_test_count", null);
        }
        RecordedRequest full = nextUpload(3000);
        assertNotNull("no upload of a full batch", full);
        assertEquals(BIHive.LOG_REPORT_COUNT, records(batch(full), "allin_test_count").size());
    }

    @Test
    public void purchaseEventMirroredAsPurchaseReport() throws Exception {
        BIHive.getInstance().init();
        // Generated before the event is posted; every mirrored purchase must carry it as
        // transaction_id.
        String traceId = TraceIdManager.getInstance().generatePayTraceId();
        HashMap<String, Object> data = new HashMap<>();
        data.put("pay_result", new JSONObject().put("price", "6.00").put("currencyType", "CNY")
                .put("productId", "gems_60").put("productName", "60 Gems"));
        // The pay_result fields map to currency, value, purchase_price, item_id and item_name.
        KwaiEventBus.post("purchase_event", data);
        HashMap<String, Object> other = new HashMap<>();
        other.put("pay_result", new JSONObject().put("productId", "other_tag"));
        // Every mirrored record must carry the first event's values, so neither this post nor the
        // empty one may add a purchase record with other values.
        KwaiEventBus.post("login_event", other);
        KwaiEventBus.post("purchase_event", new HashMap<>());

        server.enqueue(OK);
        List<JSONObject> purchases = records(uploadedAfterInterval(), "allin_sdk_dspsdk_purchase");
        assertFalse(purchases.isEmpty());
        for (JSONObject purchase : purchases) {
            JSONObject element = purchase.getJSONObject("eventPackage").getJSONObject("elementParams");
            assertEquals("CNY", element.getString("currency"));
            assertEquals("6.00", element.getString("value"));
            assertEquals("6.00", element.getString("purchase_price"));
            assertEquals("gems_60", element.getString("item_id"));
            assertEquals("60 Gems", element.getString("item_name"));
            assertEquals(traceId, element.getString("transaction_id"));
        }
    }
}
