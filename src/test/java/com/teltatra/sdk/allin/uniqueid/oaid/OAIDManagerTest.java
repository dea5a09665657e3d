/*
 * Tests OAIDManager under Robolectric on faked phones. ShadowBuild sets the manufacturer and
 * brand, ShadowSystemProperties marks a ROM, and IdServices sets which vendor service answers with
 * which id and backup. OAIDManager is one shared singleton with static id fields. So setUp, and
 * restart within a test, reset that state by reflection while the ids stored in SPUtils stay. This
 * lets a test load on one phone and then check what a later start serves. load waits for the
 * onLoad answer, and await polls for values that may appear only later.
 */
package com.teltatra.sdk.allin.uniqueid.oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.teltatra.sdk.allin.core.AllinSDK;
import com.teltatra.sdk.allin.core.allin.AllinBaseManager;
import com.teltatra.sdk.allin.core.allin.AllinSystemUtils;
import com.teltatra.sdk.allin.uniqueid.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.phone.IdServices;

@RunWith(RobolectricTestRunner.class)
public class OAIDManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same instance in every test, which is why restart resets its fields instead of making a
     * new manager.
     */
    private final OAIDManager manager = OAIDManager.getInstance();

    @Before
    public void setUp() throws Exception {
        AllinBaseManager.getInstance().setContext(app);
        restart();
    }

    @After
    public void tearDown() {
        // Gives each service the tests configure with no id, so the next test starts with no
        // vendor answering an id.
        for (String service : "vivo xiaomi huawei honor oppo samsung lenovo meizu zte gms".split(" ")) {
            IdServices.give(service);
        }
    }

    /** A new process: OAIDManager's static and singleton state as at class load; the stored ids stay. */
    private void restart() throws Exception {
        // Private fields of OAIDManager; renaming any of them makes field throw, and every test
        // then fails in setUp.
        for (String name : new String[]{"mContext", "mCallback", "mSupplier"}) {
            field(name).set(manager, null);
        }
        // mIsInited is static (set on a null target) and gets a fresh false flag, so the next init
        // runs as a first one.
        field("mIsInited").set(null, new AtomicBoolean(false));
        OAIDManager.OAID = OAIDManager.GAID = "KWE_NS";
        OAIDManager.OAID_BACKUP = "";
        OAIDManager.ROME_INDEX = "0";
    }

    private static Field field(String name) throws Exception {
        Field f = OAIDManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void phone(String manufacturer, String brand) {
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setBrand(brand);
    }

    /** Starts the module as the SDK does at app create and returns what onLoad got. */
    private String load() throws Exception {
        BlockingQueue<String> loads = new LinkedBlockingQueue<>();
        manager.initAndLoadOAID(app, loads::add);
        // The five-second bound makes a start that never calls onLoad fail here instead of
        // hanging; "" is a real answer meaning no id.
        String id = loads.poll(5, TimeUnit.SECONDS);
        assertTrue("onLoad", id != null);
        return id;
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 500 tries 10 ms apart, about five seconds, then a final check that fails the test
        // if the condition still does not hold.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    @Test
    public void sdkStartLoadsTheOaidThatTheSdkReads() throws Exception {
        phone("vivo", "vivo");
        IdServices.give("vivo", "OAID-start");
        AllinSDK.appOnCreate(app);
        await(() -> "OAID-start".equals(AllinSystemUtils.getOaid()));
    }

    @Test
    public void eachVendorsIdIsLoadedStoredAndServedAfterRestart() throws Exception {
        String[][] phones = { // manufacturer, brand, service, ROME_INDEX
                {"vivo", "vivo", "vivo", "2"}, {"Xiaomi", "Redmi", "xiaomi", "4"}, {"HUAWEI", "HUAWEI", "huawei", "1"},
                {"HONOR", "HONOR", "honor", "1"}, {"OPPO", "OPPO", "oppo", "5"}, {"samsung", "samsung", "samsung", "3"}};
        for (String[] p : phones) {
            // Each row is a new start on a new phone, with the ids stored by earlier rows still in
            // SPUtils.
            restart();
            phone(p[0], p[1]);
            final String id = "OAID-" + p[2];
            IdServices.give(p[2], id, "BACKUP-" + p[2]);
            assertEquals(id, load());
            assertEquals(p[3], OAIDManager.ROME_INDEX);
            assertEquals(id, manager.getOAID());
            // Only Huawei's row expects its own backup stored. The other rows only ask that the
            // stored backup still equals what it held here. Honor, OPPO and Samsung thus keep
            // BACKUP-huawei, though Honor shares ROME_INDEX 1.
            final String backup = p[2].equals("huawei") ? "BACKUP-huawei" : SPUtils.getOAIDBackup(app);
            await(() -> id.equals(SPUtils.getOAID(app)) && backup.equals(SPUtils.getOAIDBackup(app)));
        }

        // Acme matches no vendor: onLoad gets "", while getOAID and getOaidBackup serve the last
        // stored values, Samsung's id and Huawei's backup.
        restart();
        phone("Acme", "Acme");
        assertEquals("", load());
        assertEquals("OAID-samsung", manager.getOAID());
        assertEquals("BACKUP-huawei", manager.getOaidBackup());
    }

    @Test
    public void serviceWithoutIdOrWithPlaceholderGivesEmptyAndTheStoredIdStays() throws Exception {
        phone("HUAWEI", "HUAWEI");
        IdServices.give("huawei", "H-1", "HB-1");
        assertEquals("H-1", load());
        await(() -> "H-1".equals(SPUtils.getOAID(app)) && "HB-1".equals(SPUtils.getOAIDBackup(app)));

        restart();
        // Same Huawei phone, its service now without an id: load answers "", and the first start's
        // id and backup are still served.
        IdServices.give("huawei");
        assertEquals("", load());
        assertEquals("H-1", manager.getOAID());
        assertEquals("HB-1", manager.getOaidBackup());

        restart();
        phone("vivo", "vivo");
        // The test expects this id to count as none: load gives "", and neither the served nor the
        // stored id is replaced by it.
        IdServices.give("vivo", "KWE_0000");
        assertEquals("", load());
        assertEquals("H-1", manager.getOAID());
        assertEquals("H-1", SPUtils.getOAID(app));
    }

    @Test
    public void romChecksPickTheirSupplier() throws Exception {
        String[][] phones = { // manufacturer, brand, system property, service, ROME_INDEX
                {"blackshark", "blackshark", null, "xiaomi", "4"}, {"OnePlus", "OnePlus", null, "oppo", "5"},
                {"motorola", "motorola", null, "lenovo", "0"}, {"Meizu", "meizu", null, "meizu", "6"},
                {"Acme", "Acme", "ro.build.freeme.label", "zte", "0"},
                {"HONOR", "HONOR", "ro.build.version.emui", "huawei", "1"}}; // Honor on EMUI: Huawei's service
        for (String[] p : phones) {
            restart();
            phone(p[0], p[1]);
            // Nothing clears an override between rows, so the Honor row still has the freeme label
            // from the Acme row and must still pick Huawei's service.
            if (p[2] != null) {
                ShadowSystemProperties.override(p[2], "1.0");
            }
            IdServices.give(p[3], "ID-" + p[3]);
            // The manufacturer is the assertion message, so a failure names its row.
            assertEquals(p[0], "ID-" + p[3], load());
            assertEquals(p[0], p[4], OAIDManager.ROME_INDEX);
        }
    }

    @Test
    public void advertisingIdLandsInGaid() throws Exception {
        // On Acme only the gms service answers; GAID is polled because the test does not rely on
        // it being set when onLoad fires.
        IdServices.give("gms", "GAID-1");
        phone("Acme", "Acme");
        load();
        await(() -> "GAID-1".equals(OAIDManager.GAID));
    }

    @Test
    public void secondInitSdkReportsToTheFirstCallback() throws Exception {
        phone("vivo", "vivo");
        IdServices.give("vivo", "V-1");
        BlockingQueue<Boolean> first = new LinkedBlockingQueue<>();
        BlockingQueue<Boolean> second = new LinkedBlockingQueue<>();
        manager.initSdk(app, false, (ok, supplier) -> first.add(ok));
        assertEquals(true, first.poll(5, TimeUnit.SECONDS));
        // A second initSdk without restart answers false on the first callback, and the second
        // callback gets nothing within 200 ms.
        manager.initSdk(app, false, (ok, supplier) -> second.add(ok));
        assertEquals(false, first.poll(5, TimeUnit.SECONDS));
        assertNull(second.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void waitCountDownLatchReturnsOnceTheIdArrives() throws Exception {
        phone("samsung", "samsung");
        IdServices.give("samsung", "S-1");
        final String[] seen = new String[1];
        Thread waiter = new Thread(() -> {
            manager.waitCountDownLatch();
            seen[0] = OAIDManager.OAID;
        });
        long start;
        synchronized (IdServices.class) { // Samsung's service answers once this lets go
            manager.initAndLoadOAID(app, null);
            // Waits until Samsung's supplier is picked, so the waiter starts while the id is still
            // pending.
            await(() -> "3".equals(OAIDManager.ROME_INDEX));
            start = System.currentTimeMillis();
            waiter.start();
            // After 200 ms with the lock held, the waiter must still be blocked in
            // waitCountDownLatch.
            Thread.sleep(200);
            assertTrue("waits for the id", waiter.isAlive());
        }
        waiter.join(3000);
        assertEquals("S-1", seen[0]);
        // Fewer than 1.5 s between the waiter's start and its return shows it ends soon after the
        // id arrives.
        assertFalse(System.currentTimeMillis() - start > 1500);

        // waited on by the starting thread right after the start
        restart();
        phone("vivo", "vivo");
        IdServices.give("vivo", "V-1");
        // onLoad may be null here; a wait on the starting thread right after the start must end
        // with V-1 already in OAID.
        manager.initAndLoadOAID(app, null);
        manager.waitCountDownLatch();
        assertEquals("V-1", OAIDManager.OAID);
    }
}
