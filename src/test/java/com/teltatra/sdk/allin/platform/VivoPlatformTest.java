/*
 * Robolectric tests that drive the platform module from app start through
 * AllinSDK.invoke("platform", ...), with every host pointed at one local MockWebServer. create()
 * runs the app hooks, init() records each SDK answer as "module.func code msg data", and call()
 * invokes a function and waits for its first matching answer. The dispatcher returns the
 * adjustable login and order-create bodies and treats any other platform or pay path as an
 * order-state query. Assertions read three lists: VivoUnionSDK.CALLS for what reached vivo,
 * PURCHASES for purchase events from the event bus, and requests for what reached the server.
 */
package com.teltatra.sdk.allin.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.teltatra.sdk.allin.TestHosts;
import com.teltatra.sdk.allin.TestSdk;
import com.teltatra.sdk.allin.core.AllinSDK;
import com.teltatra.sdk.allin.core.data.AllinDataManager;
import com.teltatra.sdk.allin.core.eventbus.KwaiEventBus;
import com.teltatra.sdk.allin.platform.vivo.VivoPlatform;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The platform module through the start and AllinSDK.invoke("platform", ...), on the vivo stand-in and a MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class VivoPlatformTest {
    /**
     * The same list object VivoUnionSDK writes to, so clearing it here or resetting the SDK
     * changes what later assertions see.
     */
    private static final List<String> CALLS = VivoUnionSDK.CALLS;
    /**
     * Order-create answer whose data.biz_content is itself a JSON string; its fields show up in
     * the payV2 string checked by payCreates..., e.g. cpOrderNumber cp1 becomes cpOrderNo=cp1 and
     * sign s1 becomes vivoSignature=s1.
     */
    private static final String ORDER = "{\"code\":0,\"data\":{\"sign\":\"s1\",\"biz_content\":\"{\\\"notifyUrl\\\":\\\"n\\\","
            + "\\\"cpOrderNumber\\\":\\\"cp1\\\",\\\"extInfo\\\":\\\"ext1\\\",\\\"orderAmount\\\":\\\"6.00\\\","
            + "\\\"productName\\\":\\\"60 Gems\\\",\\\"productDesc\\\":\\\"gems\\\"}\"}}";
    /**
     * Static because the bus handler below is registered once per class load and never removed, so
     * every test shares this list and setUp must clear it.
     */
    private static final List<JSONObject> PURCHASES = new CopyOnWriteArrayList<>();

    static {
        // Keeps only the pay_result object of purchase_event events; the pay tests read
        // currencyType and price from it.
        KwaiEventBus.register(event -> {
            if ("purchase_event".equals(event.tag())) {
                PURCHASES.add((JSONObject) event.data().get("pay_result"));
            }
        });
    }

    private final MockWebServer server = new MockWebServer();
    /**
     * Cleared by call() before each invoke, so it holds the answers of at most one call at a time.
     */
    private final List<String> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Holds only platform and pay requests, so index 0 is a test's first login and index 1 its
     * first order create.
     */
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /** the pay host's code for an order's state query, by cpOrderNumber (0 paid) */
    private final Map<String, Integer> orderStates = new ConcurrentHashMap<>();
    /**
     * Counts requests that were neither login nor order create, i.e. the order-state queries.
     */
    private final AtomicInteger stateQueries = new AtomicInteger();
    /**
     * Non-final so a test can make the login or order create fail before calling.
     */
    private String loginAnswer = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"gameId\":\"g1\",\"gameToken\":\"tk\"}}";
    private String orderAnswer = ORDER;
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Clears vivo-side state left over from a failed test before anything else registers.
        VivoUnionSDK.reset();
        PURCHASES.clear();
        // Clears the user left by an earlier login, so getSdkUserId starts empty.
        AllinDataManager.getInstance().setUserData(null);
        // VivoPlatform is a singleton: each test starts it as a new process would
        set("mOpenId", null);
        set("mChannelPrivacyStatus", false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                // Other traffic gets an empty JSON object and is not recorded, so it never shifts
                // the indexes used on requests.
                if (!path.startsWith("/rest/platform/") && !path.startsWith("/rest/pay/")) {
                    return new MockResponse().setBody("{}");
                }
                requests.add(request);
                if (path.equals("/rest/platform/login")) {
                    return new MockResponse().setBody(loginAnswer);
                } else if (path.equals("/rest/pay/order/create")) {
                    return new MockResponse().setBody(orderAnswer);
                }
                // Any other recorded path counts as a state query; cp_order_no picks the code,
                // default 20001, e.g. with orderStates {cp1:0} a query for cp1 gets
                // {"code":0,"msg":"paid"}.
                stateQueries.incrementAndGet();
                int code = orderStates.getOrDefault(request.getRequestUrl().queryParameter("cp_order_no"), 20001);
                return new MockResponse().setBody("{\"code\":" + code + ",\"msg\":\"" + (code == 0 ? "paid" : "order not paid") + "\"}");
            }
        });
        // Started after the dispatcher is set, so no request reaches a server without one.
        server.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        VivoUnionSDK.reset(); // the cashier this test set answers no later test
    }

    /**
     * Writes a private field of the VivoPlatform singleton by reflection; throws
     * NoSuchFieldException if the name does not exist.
     */
    private static void set(String name, Object value) throws Exception {
        Field field = VivoPlatform.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(VivoPlatform.getInstance(), value);
    }

    private void create(boolean privacyAgreed) throws Exception {
        // attachBaseContext before appOnCreate, and consent stored in between so appOnCreate sees
        // it.
        AllinSDK.attachBaseContext(app, app.getBaseContext());
        AllinDataManager.getInstance().setPrivacyAgree(privacyAgreed);
        AllinSDK.appOnCreate(app);
        // Hosts are pointed only after appOnCreate; the trailing slash is cut so each host joins
        // with paths that start with "/rest/...".
        TestHosts.pointAllHostsAt(server.url("").toString().replaceAll("/$", ""));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void init() {
        TestSdk.clearFastClicks();
        AllinSDK.init(null, (module, func, code, msg, data) ->
                callbacks.add(module + "." + func + " " + code + " " + msg + (data == null ? "" : " " + data)));
    }

    private void start() throws Exception {
        create(true);
        init();
    }

    private static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        // Up to 500 rounds, each running the main looper's pending tasks and sleeping 10 ms, so
        // about 5 s before the final assert fails with `what`.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Calls the platform's func and answers its first callback. */
    private String call(String func, Map<String, Object> params) throws InterruptedException {
        callbacks.clear();
        AllinSDK.invoke("platform", func, params);
        // The prefix ends with a space, so the answer to one function never matches another whose
        // name only starts the same.
        waitFor(() -> callbacks.stream().anyMatch(c -> c.startsWith("platform." + func + " ")), func + " answered");
        return callbacks.stream().filter(c -> c.startsWith("platform." + func + " ")).findFirst().get();
    }

    /**
     * Sets the result vivo will report for payV2 before the pay call is made.
     */
    private String pay(int vivoCode) throws InterruptedException {
        VivoUnionSDK.setPayResult(vivoCode);
        Map<String, Object> params = new HashMap<>();
        params.put("productId", "gems_60");
        params.put("productName", "60 Gems");
        params.put("price", "6.00");
        params.put("currencyType", "CNY");
        params.put("extension", "ext1");
        return call("pay", params);
    }

    /**
     * The data every pay answer carries, failures included; it starts with a space to match the
     * callback format set up in init().
     */
    private static final String PAID_DATA = " {\"productId\":\"gems_60\",\"productName\":\"60 Gems\",\"extension\":\"ext1\"}";

    @Test
    public void initRegistersWithVivoOnceAtAppCreateWithConsentElseAtInit() throws Exception {
        // Without consent, app create makes no vivo call; storing consent and then init registers
        // both handlers once.
        create(false);
        assertEquals(Collections.emptyList(), CALLS);
        AllinDataManager.getInstance().setPrivacyAgree(true);
        init();
        List<String> registered = Arrays.asList("onPrivacyAgreed", "registerMissOrderEventHandler");
        assertEquals(registered, CALLS);
        assertTrue(callbacks.contains("platform.init 1 初始化成功"));

        set("mChannelPrivacyStatus", false);
        CALLS.clear();
        create(true);
        assertEquals(registered, CALLS);
        init();
        assertEquals(registered, CALLS);
    }

    @Test
    public void loginSendsTheVivoAccountStoresTheUserAndTellsGameAndVivo() throws Exception {
        start();
        // With real name known and age 20, the login body must carry that age.
        VivoUnionSDK.setRealName(true, 20);
        assertEquals("platform.login 1 登录成功 {\"gameId\":\"g1\",\"gameToken\":\"tk\"}", call("login", new HashMap<>()));
        assertEquals("g1", AllinDataManager.getInstance().getUserData().getSdkUserId());
        RecordedRequest request = requests.get(0);
        assertEquals("/rest/platform/login?app_id=sample_app&channel=vivo", request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("vivo_player", body.getString("userName"));
        assertEquals("vivo_open_1", body.getString("openId"));
        assertFalse(body.getString("authToken").isEmpty());
        assertEquals(20, body.getInt("age"));
        // After a good login vivo gets the result code 0 and a missing-order query for the open
        // id.
        assertTrue(CALLS.containsAll(Arrays.asList("reportLoginResult 0 ", "queryMissOrderResult vivo_open_1")));
    }

    @Test
    public void loginFailuresReachTheGame() throws Exception {
        start();
        VivoUnionSDK.setAccount("vivo_player", null);
        // A null open id ends as a cancelled login, and an unknown real-name state as a query
        // failure; neither reaches the server.
        assertEquals("platform.login 10001 取消登录", call("login", null));
        VivoUnionSDK.setAccount("vivo_player", "vivo_open_1");
        VivoUnionSDK.setRealName(null, 0);
        assertEquals("platform.login 10201 查询实名信息失败", call("login", null));
        assertTrue(requests.isEmpty());

        VivoUnionSDK.setRealName(false, 20);
        loginAnswer = "{\"code\":10100,\"msg\":\"bad token\"}";
        // The server's code and msg pass through to the game and to vivo unchanged.
        assertEquals("platform.login 10100 bad token", call("login", null));
        assertTrue(CALLS.contains("reportLoginResult 10100 bad token"));
        // With real name false the body has no age.
        assertFalse(new JSONObject(requests.get(0).getBody().readUtf8()).has("age"));
        assertEquals("", AllinDataManager.getInstance().getUserData().getSdkUserId());
        // without a login there is no payment
        assertEquals("platform.pay 10203 用户未登录" + PAID_DATA, pay(0));
    }

    @Test
    public void payCreatesTheOrderPaysWithVivoAndCompletesIt() throws Exception {
        start();
        call("login", null);
        assertEquals("platform.pay 1 购买成功" + PAID_DATA, pay(0));
        // Index 1 because index 0 is the login above; the game_id comes from that login's gameId.
        RecordedRequest create = requests.get(1);
        assertEquals("/rest/pay/order/create?app_id=sample_app&channel=vivo&game_id=g1", create.getPath());
        assertEquals("6.00", new JSONObject(create.getBody().readUtf8()).getString("price"));
        assertTrue(CALLS.contains("payV2 VivoPayInfo{appId=sample_vivo_app, cpOrderNo=cp1, extInfo=ext1, notifyUrl=n, "
                + "orderAmount=6.00, productDesc=gems, productName=60 Gems, vivoSignature=s1, extUid=vivo_open_1}"));
        // The transaction from vivo is completed with false after a normal pay.
        assertTrue(CALLS.contains("reportOrderComplete [vivo_trans_1] false"));
        assertEquals(1, PURCHASES.size());
        assertEquals("CNY", PURCHASES.get(0).getString("currencyType"));
        assertEquals("6.00", PURCHASES.get(0).getString("price"));
    }

    @Test
    public void payFailuresAndUnknownStates() throws Exception {
        start();
        call("login", null);
        // vivo codes -1 and -4 map to their own answers and never query the order state.
        assertEquals("platform.pay 10001 取消支付" + PAID_DATA, pay(-1));
        assertEquals("platform.pay 10203 code:-4  msg:支付结果超时" + PAID_DATA, pay(-4));

        // unknown state: the pay host's order state decides, asked at most twice
        assertEquals("platform.pay 20001 order not paid" + PAID_DATA, pay(-100));
        // Two queries for this one pay, since both got the default unpaid 20001.
        assertEquals(2, stateQueries.get());
        // cp1 is the cpOrderNumber in ORDER, so the next pay's state queries answer paid.
        orderStates.put("cp1", 0);
        assertEquals("platform.pay 1 购买成功" + PAID_DATA, pay(-100));
        assertTrue(CALLS.contains("reportOrderComplete [vivo_trans_4] false"));
        // Only the pay confirmed as paid published a purchase event; the failed ones published
        // none.
        assertEquals(1, PURCHASES.size());

        // Without biz_content the order cannot be parsed, and a nonzero code passes through with
        // its msg.
        orderAnswer = "{\"code\":0,\"data\":{\"sign\":\"s1\"}}";
        assertEquals("platform.pay 10202 订单信息解析失败" + PAID_DATA, pay(0));
        orderAnswer = "{\"code\":20003,\"msg\":\"price is required\"}";
        assertEquals("platform.pay 20003 price is required" + PAID_DATA, pay(0));
        // Four payV2 calls from the six pays, because the last two orders fail before vivo is
        // called.
        assertEquals(4, CALLS.stream().filter(c -> c.startsWith("payV2")).count());
    }

    @Test
    public void lostOrdersConfirmedByThePayHostAreCompleted() throws Exception {
        start();
        // Two missing orders, but only cpA is marked paid on the pay host.
        VivoUnionSDK.setMissOrders(new OrderResultInfo("cpA", "tA"), new OrderResultInfo("cpB", "tB"));
        orderStates.put("cpA", 0);
        call("login", null);
        // Both orders are queried and only tA is completed, with true.
        waitFor(() -> stateQueries.get() == 2 && CALLS.contains("reportOrderComplete [tA] true"), "lost orders checked");
        // Waits and runs the looper again so a late completion of tB would still show up.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CALLS.stream().anyMatch(c -> c.contains("[tB]")));
        // Completing a lost order does not answer any pay call.
        assertFalse(callbacks.stream().anyMatch(c -> c.startsWith("platform.pay")));
    }

    @Test
    public void roleReportLogoutAndExit() throws Exception {
        start();
        Map<String, Object> role = new HashMap<>();
        role.put("roleId", "r1");
        role.put("roleLevel", 12);
        role.put("roleName", "Ash");
        role.put("serverId", "1102");
        role.put("serverName", "Tide");
        // updateRoleData gives no callback, so the test checks CALLS and the stored game data
        // right away.
        AllinSDK.invoke("platform", "updateRoleData", role);
        assertTrue(CALLS.contains("reportRoleInfo VivoRoleInfo{r1,12,Ash,1102,Tide}"));
        assertEquals("1102", AllinDataManager.getInstance().getGameData().serverId);

        assertEquals("platform.logout 1 logout success", call("logout", null));
        assertEquals("platform.exit 1 确认退出", call("exit", null));
        // When vivo does not confirm exit, the game gets a cancel.
        VivoUnionSDK.setExitConfirm(false);
        assertEquals("platform.exit 10001 取消退出", call("exit", null));
        // With the activity finished, exit ends in its own error code.
        activity.finish();
        assertEquals("platform.exit 10204 退出app时activity异常", call("exit", null));
    }
}
