/*
 * Robolectric tests of GatewayManager's zone, server list, catalogue and role list calls against
 * one MockWebServer that serves as both the gateway host and the CDN host, answering queued
 * responses in request order. setUp re-initialises the singleton for each test with channel vivo,
 * package channel p1 and version 1.2.0, and gives it a parameter lookup over the params map. Once
 * per class it also adds a 1 s read timeout for gateway paths and starts the tracker that fills
 * EVENTS. Answer implements every listener type, and await() runs the main looper until an answer
 * comes, then checks that exactly one arrived.
 */
package com.teltatra.sdk.allin.plugin.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.teltatra.sdk.allin.TestSdk;
import com.teltatra.sdk.allin.base.allinbase.sourcelib.okhttp3.Interceptor;
import com.teltatra.sdk.allin.base.allinbase.utils.MMKVUtils;
import com.teltatra.sdk.allin.core.allin.AllinBaseManager;
import com.teltatra.sdk.allin.core.allin.config.HttpConfigCollector;
import com.teltatra.sdk.allin.core.wrapper.track.TrackingTemplate;
import com.teltatra.sdk.allin.plugin.gateway.listener.GatewayResultListener;
import com.teltatra.sdk.allin.plugin.gateway.listener.GetRoleListListener;
import com.teltatra.sdk.allin.plugin.gateway.listener.ServerListListener;
import com.teltatra.sdk.allin.plugin.gateway.listener.ZoneListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class GatewayManagerTest {
    /** The reports, "event {params}". */
    static final List<String> EVENTS = new CopyOnWriteArrayList<>();
    static final TrackingTemplate TRACKER = TestSdk.tracker(EVENTS);
    /** A timeout after 1 s on the gateway's paths. */
    static final Interceptor SHORT_TIMEOUT = chain -> chain.request().url().encodedPath().startsWith("/rest/gateway")
            ? chain.withReadTimeout(1, TimeUnit.SECONDS).proceed(chain.request()) : chain.proceed(chain.request());
    /**
     * Static so the interceptor and tracker are added once, not stacked again on the shared
     * HttpConfigCollector for each test.
     */
    static boolean providerAdded;
    /**
     * Zone 6 has one group with servers 61 (weight 1) and 62 (weight 5), and zone 9 two groups
     * with 91 (weight 3) and 92 (weight 4); the tests expect the heaviest server of a zone as the
     * recommendation, 62 and 92.
     */
    static final String SERVERS = "[{zoneId:6, name:'six', serverGroups:[{serverList:[{id:61, weight:1}, {id:62, weight:5}]}]},"
            + "{zoneId:9, name:'nine', serverGroups:[{serverList:[{id:91, weight:3}]}, {serverList:[{id:92, weight:4}]}]}]";
    // with channel vivo, package channel p1 and version 1.2.0: the first four fail a filter, the
    // others pass; of the two with the highest priority the first wins
    static final String CDN = "{defaultZone:9, zoneServers:" + SERVERS + ", zoneRules:[{os:'ios', priority:9, zoneId:1},"
            + "{channels:'huawei', priority:9, zoneId:2}, {channelIds:'p2,p3', priority:9, zoneId:3},"
            + "{lowerGameVersion:'1.10', priority:9, zoneId:4}, {upperGameVersion:'1.1.9', priority:9, zoneId:4},"
            + "{upperGameVersion:'1.9', priority:5, zoneId:9}, {os:'iOS, Android', channels:'oppo, vivo', channelIds:'p1',"
            + " lowerGameVersion:'1.2', upperGameVersion:'1.2.0', priority:7, zoneId:6}, {priority:7, zoneId:9}]}";

    final MockWebServer server = new MockWebServer();
    /**
     * One instance for all tests, re-initialised in setUp.
     */
    final GatewayManager gateway = GatewayManager.getIns();
    /**
     * Read through params::get at call time, so values put after init, such as the page size or
     * game token, still take effect.
     */
    final Map<String, Object> params = new HashMap<>();

    /** Every listener at once; records the first answer and counts them. */
    static class Answer implements ZoneListener, ServerListListener, GatewayResultListener, GetRoleListListener {
        volatile JSONObject data;
        /**
         * Starts at 1 so a success leaves it 1, while any failure overwrites it.
         */
        volatile int code = 1;
        volatile String msg;
        /**
         * Volatile so the polling test thread sees answers delivered on another thread; await
         * relies on it staying 0 until the first answer.
         */
        volatile int count;

        public void onSuccess(JSONObject data) {
            this.data = data;
            count++;
        }

        public void onResult(JSONObject result) {
            // Result answers are recorded like successes.
            onSuccess(result);
        }

        public void onFail(int code, String msg) {
            this.code = code;
            this.msg = msg;
            count++;
        }

        public void onFail(int code, String msg, JSONObject data) {
            // Keeps the data sent with a failure, then records the code and msg as any failure
            // does.
            this.data = data;
            onFail(code, msg);
        }

        Answer await() throws InterruptedException {
            // At most 600 rounds of 10 ms; the extra idle after the loop lets a second answer
            // already posted to the main looper be counted, so the assert catches double answers.
            for (int i = 0; i < 600 && count == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("answers", 1, count);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        AllinBaseManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        if (!providerAdded) {
            providerAdded = true;
            HttpConfigCollector.Ins().addHttpConfigProvider(() -> Collections.singletonList(SHORT_TIMEOUT));
            TRACKER.init();
        }
        server.start();
        // The URL without its trailing slash serves as both host and CDN host, so the queue
        // answers whichever call comes next.
        String url = server.url("").toString().replaceAll("/$", "");
        params.put("getServerListPageSize", 0);
        params.put("getGameHost", url);
        gateway.init(null, new GatewayConfig().setAppId("app").setChannel("vivo").setPackageChannel("p1")
                .setAppVersion("1.2.0").setHost(url).setCdnHost(url), params::get);
        // Cleared after init so only the reports of the test's own calls are checked.
        EVENTS.clear();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * null gives NO_RESPONSE (a timeout on gateway paths), "HTTP 500" gives status 500 from
     * parseInt of the text after "HTTP ", and anything else is sent as the body.
     */
    void answer(String... bodies) {
        for (String body : bodies) {
            server.enqueue(body == null ? new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)
                    : body.startsWith("HTTP ") ? new MockResponse().setResponseCode(Integer.parseInt(body.substring(5)))
                    : new MockResponse().setBody(body));
        }
    }

    /**
     * zone(3) gives {code:0, data:{zoneId:3, name:'z3'}}.
     */
    static String zone(long id) {
        return "{code:0, data:{zoneId:" + id + ", name:'z" + id + "'}}";
    }

    static String page(int count, int pages, String recommend, String datas) {
        return "{data:{count:" + count + ", pages:" + pages + ", recommend:" + recommend + ", datas:" + datas + "}}";
    }

    /**
     * Returns the single report whose text starts with the name and a space, null if there is
     * none, and fails if there are two.
     */
    String event(String name) {
        String found = null;
        for (String event : EVENTS) {
            if (event.startsWith(name + " ")) {
                assertNull("reported twice: " + name, found);
                found = event;
            }
        }
        return found;
    }

    Answer zone() throws Exception {
        Answer answer = new Answer();
        gateway.getGameZone(answer);
        return answer.await();
    }

    Answer servers(long zoneId) throws Exception {
        Answer answer = new Answer();
        gateway.getServerList(zoneId, answer);
        return answer.await();
    }

    @Test
    public void zoneFromHttpIsCachedForTheNextFailure() throws Exception {
        // The zone is first read over HTTP; the second call gets 500 and falls back to the cached
        // z3, reported with source local.
        answer(zone(3), "HTTP 500");
        assertEquals(3, zone().data.getLong("zoneId"));
        RecordedRequest request = server.takeRequest();
        assertEquals("/rest/gateway/zone?app_id=app&app_version=1.2.0", request.getPath());
        assertTrue(event("allin_sdk_gate_getpublic_call") != null);
        assertTrue(event("allin_sdk_gate_getgamezone_result").contains("\"dataSource\":\"http\""));

        EVENTS.clear();
        assertEquals("z3", zone().data.getString("name"));
        String report = event("allin_sdk_gate_getgamezone_result");
        assertTrue(report, report.contains("\"result\":\"1\"") && report.contains("\"dataSource\":\"local\"")
                && report.contains("request game zone info fail") && report.contains("getGameZoneByCache success"));
    }

    @Test
    public void zoneTimeoutRetriedOnceThenCdnRuleAndItsServers() throws Exception {
        // Zone request and its one retry time out, then the CDN file is read, so three requests;
        // the 500 is for servers(6).
        answer(null, null, CDN, "HTTP 500");
        JSONObject zone = zone().data;
        // rules 1-4 fail a filter, 5 passes with priority 5, 6 and 7 with 7: the first of those wins
        assertEquals(6, zone.getLong("zoneId"));
        // The zone handed back has no serverGroups, but servers(6) below still uses them after its
        // own request fails.
        assertFalse(zone.has("serverGroups"));
        assertEquals(3, server.getRequestCount());
        String report = event("allin_sdk_gate_getgamezone_result");
        assertTrue(report, report.contains("\"dataSource\":\"cdn\"") && report.contains("timeout")
                && report.contains("getGameZoneByCache fail") && report.contains("getGameZoneByCdn success"));

        // the server list falls back to the groups remembered from that CDN zone
        JSONObject servers = servers(6).data;
        // 62 is the heaviest of zone 6's servers, and its single group gives one entry.
        assertEquals(62, servers.getJSONObject("recommendData").getInt("id"));
        assertEquals(1, servers.getJSONArray("groupDatas").length());
        assertEquals(4, server.getRequestCount());
        assertTrue(event("allin_sdk_gate_getserverlist_result").contains("\"dataSource\":\"cdn\""));
    }

    @Test
    public void noRuleGivesDefaultZoneAndServersFromCdnFile() throws Exception {
        // With zone and CDN both failing, the CDN status 404 becomes the code; servers(0) fails
        // with 20020 before any request, since seven requests are counted in all.
        answer("HTTP 500", "HTTP 404");
        assertEquals(404, zone().code);
        assertEquals(20020, servers(0).code);

        // Both rules fail, ios on os and oppo on channel, so defaultZone 9 is used.
        answer("HTTP 500", "{defaultZone:9, zoneRules:[{os:'ios', zoneId:6}, {channels:'oppo', zoneId:6}], zoneServers:"
                + SERVERS + "}");
        assertEquals(9, zone().data.getLong("zoneId"));
        // Zone 9 comes over HTTP; the server list gets 500 and the CDN file then supplies zone 9's
        // two groups, with 92 the heaviest.
        answer(zone(9), "HTTP 500", CDN);
        zone();
        JSONObject servers = servers(9).data;
        assertEquals(92, servers.getJSONObject("recommendData").getInt("id"));
        assertEquals(2, servers.getJSONArray("groupDatas").length());
        assertEquals(7, server.getRequestCount());
    }

    @Test
    public void serverListPagesAreMergedWhileGuardsRefuse() throws Exception {
        answer(zone(5));
        zone();
        params.put("getServerListPageSize", 2);
        // Five groups over three pages of two, so the first call asks for pages 1 to 3 and merges
        // them.
        answer(page(5, 3, "{id:1}", "[{g:1}, {g:2}]"), page(5, 3, "{id:3}", "[{g:3}, {g:4}]"), page(5, 3, null, "[{g:5}]"));
        Answer first = new Answer();
        gateway.getServerList(5, first);
        // While that call runs, a second call for the same zone gets 20022 and one for another
        // zone gets 20021, with no requests of their own.
        assertEquals(20022, servers(5).code);
        assertEquals(20021, servers(4).code);
        JSONObject servers = first.await().data;
        // Only the first page's recommendation is kept, and the merged list ends with page 3's
        // single group.
        assertEquals(1, servers.getJSONObject("recommendData").getInt("id"));
        assertEquals(5, servers.getJSONArray("groupDatas").length());
        assertEquals(5, servers.getJSONArray("groupDatas").getJSONObject(4).getInt("g"));
        // Skips the zone request, so the next three taken are the page requests.
        server.takeRequest();
        for (int p = 1; p <= 3; p++) {
            assertTrue(server.takeRequest().getPath().endsWith("page=" + p + "&page_size=2"));
        }
    }

    @Test
    public void maintenanceAndCacheHitLeaveTheNextCallWorking() throws Exception {
        // Maintenance code 200001 answers 20023 with no data, and the next call gets the page
        // normally.
        answer(zone(5), "{code:200001, msg:'maintenance'}", page(1, 1, "{id:1}", "[{g:1}]"));
        zone();
        Answer maintenance = servers(5);
        assertEquals(20023, maintenance.code);
        assertNull(maintenance.data);
        assertEquals(1, servers(5).data.getJSONArray("groupDatas").length());

        EVENTS.clear();
        answer("HTTP 500", page(1, 1, "{id:2}", "[{g:2}]"));
        // The server list request gets 500 and the cached list (id 1) comes back as local, without
        // a zone report; the next request gets the fresh page with id 2.
        assertEquals(1, servers(5).data.getJSONObject("recommendData").getInt("id"));
        assertNull(event("allin_sdk_gate_getgamezone_result"));
        assertTrue(event("allin_sdk_gate_getserverlist_result").contains("\"dataSource\":\"local\""));
        assertEquals(2, servers(5).data.getJSONObject("recommendData").getInt("id"));
    }

    @Test
    public void cataloguesFromHttpThenRetryThenCache() throws Exception {
        // One body each for all zones, all servers of zone 1 and the entire zone list, served in
        // call order.
        answer("{data:[{zoneId:1}]}", "{data:[{id:11}]}", "{data:[{zoneId:1}, {zoneId:2}]}");
        Answer all = new Answer(), servers = new Answer(), entire = new Answer();
        gateway.getAllZoneList(all);
        all.await();
        gateway.getAllServerList(1, servers);
        servers.await();
        gateway.getEntireZoneList(entire);
        assertEquals(1, all.data.getJSONArray("allZoneList").length());
        assertEquals(11, servers.data.getJSONArray("allServerList").getJSONObject(0).getInt("id"));
        assertEquals(2, entire.await().data.getJSONArray("entireZoneList").length());
        assertTrue(server.takeRequest().getPath().endsWith("/zone/all?app_id=app"));
        assertTrue(server.takeRequest().getPath().endsWith("/server/all?app_id=app&zone_id=1"));

        EVENTS.clear();
        // The zone list times out twice (request and retry, so five requests in all), the server
        // list gets code 7 and the entire list 503; each falls back to the data cached above.
        answer(null, null, "{code:7, msg:'down'}", "HTTP 503");
        Answer cached = new Answer();
        gateway.getAllZoneList(cached);
        assertEquals(all.data.toString(), cached.await().data.toString());
        assertEquals(5, server.getRequestCount());
        assertTrue(event("allin_sdk_gateall_getAllZoneList_result").contains("\"dataSource\":\"local\""));
        gateway.getAllServerList(1, cached = new Answer());
        assertEquals(servers.data.toString(), cached.await().data.toString());
        gateway.getEntireZoneList(cached = new Answer());
        assertEquals(entire.data.toString(), cached.await().data.toString());
    }

    @Test
    public void catalogueCachesEmptyOrBrokenGiveTheirCodes() throws Exception {
        // Round 0 has nothing cached; then each cache key is overwritten with unparsable text, so
        // round 1 gives the parse error code of the same call: empty 20031, 20033, 20035 and
        // broken 20032, 20034, 20036.
        int[] codes = new int[6];
        for (int round = 0; round < 2; round++) {
            answer("HTTP 500", "HTTP 500", "HTTP 500");
            Answer all = new Answer(), servers = new Answer(), entire = new Answer();
            gateway.getAllZoneList(all);
            gateway.getAllServerList(8, servers);
            gateway.getEntireZoneList(entire);
            codes[round * 3] = all.await().code;
            codes[round * 3 + 1] = servers.await().code;
            codes[round * 3 + 2] = entire.await().code;
            assertEquals("getEntireZoneListByCache parse data error", entire.msg);
            for (String key : new String[]{"all_zone_list", "all_server_list_8", "entire_zone_list"}) {
                MMKVUtils.saveString("allin_gateway_cache", key, "{broken");
            }
        }
        assertEquals("[20031, 20033, 20035, 20032, 20034, 20036]", java.util.Arrays.toString(codes));
    }

    @Test
    public void roleListFromTheGameHostOrResult20027() throws Exception {
        // Game id and token are read from params when the role list is requested.
        params.put("getGameId", "g1");
        params.put("getGameToken", "t1");
        // One success, then two timeouts: the second call's request and its retry.
        answer("{result:1, data:[{role:'r'}]}", null, null);
        Answer roles = new Answer();
        gateway.getRoleList(null, roles);
        assertEquals("r", roles.await().data.getJSONArray("data").getJSONObject(0).getString("role"));
        RecordedRequest request = server.takeRequest();
        assertEquals("POST /rest/gateway/role/list", request.getMethod() + " " + request.getPath());
        // Form-encoded POST body built from the app id and the game id and token.
        assertEquals("app_id=app&game_id=g1&game_token=t1", request.getBody().readUtf8());

        gateway.getRoleList(null, roles = new Answer());
        JSONObject failed = roles.await().data;
        // Failure comes back as data with result 20027, a timeout error_msg and an empty data
        // array.
        assertEquals(20027, failed.getInt("result"));
        assertTrue(failed.getString("error_msg").contains("timeout"));
        assertEquals(0, failed.getJSONArray("data").length());
        assertEquals(3, server.getRequestCount());
    }
}
