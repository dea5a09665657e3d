/*
 * Starts the SDK with the sample game's assets and checks what the start and invoke produce. setUp
 * appends TEST_MODULES to AllinSDKInternal.MODULES and tearDown removes the same arrays, so later
 * tests see the table unchanged. PluginA and PluginB are loaded by class name through getInstance.
 * Their hooks append to the shared LOG, so one list shows the order across both plugins. start()
 * runs attachBaseContext, appOnCreate, stored consent, fast-click reset and init. It then clears
 * CALLBACKS, so only callbacks from a test's own calls remain.
 */
package com.teltatra.sdk.allin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.teltatra.sdk.allin.TestSdk;
import com.teltatra.sdk.allin.base.allinbase.utils.SharedDataManager;
import com.teltatra.sdk.allin.core.allin.AllinHostConstant;
import com.teltatra.sdk.allin.core.allin.AllinSystemUtils;
import com.teltatra.sdk.allin.core.data.AllinDataManager;
import com.teltatra.sdk.allin.core.monitor.ApiMonitor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The start through AllinSDK, with the sample game's assets (src/test/assets): two test plugins and two absent
 * classes added to the module table, beside the joined plugins.
 */
@RunWith(RobolectricTestRunner.class)
public class AllinSDKTest {
    /**
     * Package-visible and shared by both plugins' hooks. setUp clears it before each test.
     */
    static final List<String> LOG = new ArrayList<>();
    private static final List<String> CALLBACKS = new ArrayList<>();
    private static final String LOCAL = "http://127.0.0.1:8080";
    /**
     * Pairs of module name and class name. "test" maps three classes, of which the middle one does
     * not exist, so two plugins load. "absent" maps only a missing class, so calls to it find no
     * plugin.
     */
    private static final String[][] TEST_MODULES = {
            {"test", PluginA.class.getName()},
            {"test", "com.teltatra.sdk.allin.core.AbsentPlugin"},
            {"test", PluginB.class.getName()},
            {"absent", "com.teltatra.sdk.allin.core.AbsentModule"}};

    /** the attachBaseContext(Context, String) and appOnCreate form, with the module's functions */
    public static class PluginA {
        private static final PluginA INSTANCE = new PluginA();
        /**
         * Each plugin exposes one shared instance through a static getInstance.
         */
        public static PluginA getInstance() { return INSTANCE; }
        public void attachBaseContext(Context base, String appId) { LOG.add("A.attach " + appId); }
        public void appOnCreate(Context context) { LOG.add("A.create"); }
        public void init() { LOG.add("A.init"); }
        public String name(Map<String, Object> p) { return "n" + p.get("x"); }
        public int count(Map<String, Object> p) { return 7; }
        public boolean ok(Map<String, Object> p) { return true; }
        /**
         * Throws on purpose. invokeString turns this into "" and a -1002 callback.
         */
        public void boom(Map<String, Object> p) { throw new IllegalStateException("boom"); }
    }

    /** the attachBaseContext(Application, Context, String) and onAppCreate form */
    public static class PluginB {
        private static final PluginB INSTANCE = new PluginB();
        public static PluginB getInstance() { return INSTANCE; }
        public void attachBaseContext(Application app, Context base, String config) throws Exception {
            // The third argument is a JSON config. Its app_id is "sample_app" from the test
            // assets, and a non-JSON string would make the hook throw.
            LOG.add("B.attach " + new JSONObject(config).getString("app_id"));
        }
        public void onAppCreate(Context context) { LOG.add("B.create"); }
        public void init() { LOG.add("B.init"); }
        public String second(Map<String, Object> p) { return "from B"; }
    }

    @Before
    public void setUp() {
        AllinSDKInternal.MODULES.addAll(Arrays.asList(TEST_MODULES));
        LOG.clear();
        CALLBACKS.clear();
    }

    @After
    public void tearDown() {
        // The same String[] objects are removed. Arrays compare by identity, so only these rows
        // go.
        AllinSDKInternal.MODULES.removeAll(Arrays.asList(TEST_MODULES));
    }

    private static void start() {
        Application app = RuntimeEnvironment.getApplication();
        AllinSDK.attachBaseContext(app, app.getBaseContext());
        AllinSDK.appOnCreate(app);
        // a stored consent lets a loaded privacy plugin go straight on
        AllinDataManager.getInstance().setPrivacyAgree(true);
        TestSdk.clearFastClicks();
        AllinSDK.init(null, (module, func, code, msg, data) -> CALLBACKS.add(module + "." + func + " " + code));
        CALLBACKS.clear(); // the loaded plugins' own init answers (platform.init) aside
    }

    @Test
    public void startDrivesEachLoadedPluginsHooksInOrder() {
        start();
        // All attach hooks run first, then all create hooks, then all init hooks, each in table
        // order. PluginA's appOnCreate and PluginB's onAppCreate both count as the create step.
        assertEquals(Arrays.asList("A.attach sample_app", "B.attach sample_app", "A.create", "B.create",
                "A.init", "B.init"), LOG);
        // Only two "test" plugins count, because the absent class was skipped.
        assertEquals(2, AllinSDKInternal.getInstance().getPlugins("test").size());
    }

    /**
     * Covers the typed invoke forms and the observer. A function the first plugin lacks falls
     * through to the next one. Failures go to the listener: -1003 for a module with no plugin,
     * -1002 for a missing function and for one that throws.
     */
    @Test
    public void invokeAnswersInFourFormsAndFailuresReachTheListener() {
        start();
        Map<String, Object> p = Collections.singletonMap("x", 1);
        List<String> monitored = new ArrayList<>();
        ApiMonitor.Observer observer = new ApiMonitor.Observer() {
            public boolean onApiCall(ApiMonitor.Section s, String module, String func, Map<String, Object> params) {
                // add returns true, so this observer answers true for every call it sees.
                return monitored.add(module + "." + func);
            }
            public void onApiResult(ApiMonitor.Section s, String module, String func, Object result) {
                monitored.add(func + "=" + result);
            }
        };
        ApiMonitor.addObserver(observer);
        assertEquals(7, AllinSDK.invokeInt("test", "count", p));
        // The observer is removed right after one call, so it records exactly a call entry and a
        // result entry.
        ApiMonitor.removeObserver(observer);
        assertEquals(Arrays.asList("test.count", "count=7"), monitored);
        assertEquals("n1", AllinSDK.invokeString("test", "name", p));
        assertTrue(AllinSDK.invokeBool("test", "ok", p));
        // the module's next plugin answers what the first lacks
        assertEquals("from B", AllinSDK.invoke("test", "second", p));
        assertTrue(CALLBACKS.isEmpty());

        // Each failure returns its type's empty value: null for invoke, false for invokeBool and
        // "" for invokeString.
        assertNull(AllinSDK.invoke("absent", "any", p));
        assertFalse(AllinSDK.invokeBool("test", "nothing", p));
        assertEquals("", AllinSDK.invokeString("test", "boom", p));
        assertEquals(Arrays.asList("absent.any -1003", "test.nothing -1002", "test.boom -1002"), CALLBACKS);
    }

    @Test
    public void hostsComeFromTheGamesSettingForTheChosenEnv() {
        start();
        AllinHostConstant hosts = AllinHostConstant.getINS();
        // the config's env (sandbox passes checkDefaultEnv) picks allin_teltatra_sdk_host_mainland_sandbox
        assertEquals("sandbox", hosts.getCurrentEnv());
        assertEquals("sandbox", SharedDataManager.getInstance().getData("allin_sdk_env", ""));
        // All these getters resolve to the local host from the sandbox host file.
        for (String host : new String[]{hosts.getHost(), hosts.getHostPassport(), hosts.getHostHive(),
                hosts.getHostH5(), hosts.getHostPrivacy(), hosts.getHostPay(), hosts.getHostGatewayPay(),
                hosts.getHostKwaiQuickLogin(), hosts.getHostBlackTagQuickLogin(), hosts.getHostOauth(),
                hosts.getHostWiki(), hosts.getH5Wiki()}) {
            assertEquals(LOCAL, host);
        }
        // The app host alone carries a "/app" path on the same host.
        assertEquals(LOCAL + "/app", hosts.getHostApp());
        assertEquals(LOCAL, hosts.getHostByKey("host_hive", "def"));
        // A key missing from the host table falls back to the given default.
        assertEquals("def", hosts.getHostByKey("host_none", "def"));

        // a stored env wins at the next parse, though checkDefaultEnv would drop staging from the config;
        // the game ships no staging file, so the built-in table answers
        hosts.setCurrentEnv("staging");
        hosts.parseAllHost(null);
        assertEquals("staging", SharedDataManager.getInstance().getData("allin_sdk_env", ""));
        assertEquals("https://api-staging.example", hosts.getHost());
        hosts.setCurrentEnv("sandbox");
        hosts.parseAllHost(null);
        // Switching back to sandbox and parsing again restores the local hosts.
        assertEquals(LOCAL, hosts.getHostHive());
    }

    @Test
    public void sdkDataHoldsConfigAndRandomId() {
        start();
        AllinDataManager data = AllinDataManager.getInstance();
        assertEquals("sample_app", data.getAppId());
        assertEquals("vivo", data.getChannel());
        assertEquals("vivo", data.getPublishAppMarket());
        assertFalse(data.isOverseaEnv());
        assertEquals("sample_vivo_app", data.getPropertiesByKey("vivo_app_id", ""));
        assertEquals("def", data.getPropertiesByKey("none", "def"));

        // The random id stays the same across a second start, so it is kept and not drawn anew
        // each start.
        String randomId = AllinSystemUtils.getRandomId();
        start();
        assertEquals(randomId, AllinSystemUtils.getRandomId());
    }
}
