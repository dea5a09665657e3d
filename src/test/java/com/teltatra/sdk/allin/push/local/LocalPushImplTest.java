/*
 * Drives the push module only through AllinSDK.invoke and checks what it does on Robolectric's
 * shadow AlarmManager and NotificationManager, in the tracker's event lines and in the SDK
 * listener's answers. setUp brings the SDK up with privacy agreed, then empties both the callback
 * list and the report list, so each test sees only its own answers and events. Schedule and cancel
 * answers arrive before invoke returns, which lets schedule read the newest callback right after
 * the call. fire takes the place of waiting: it fires an alarm, runs the main looper so the
 * notification is shown and re-armed, and returns the next alarm.
 */
package com.teltatra.sdk.allin.push.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.teltatra.sdk.allin.TestSdk;
import com.teltatra.sdk.allin.core.AllinSDK;
import com.teltatra.sdk.allin.core.data.AllinDataManager;
import com.teltatra.sdk.allin.core.wrapper.track.TrackingTemplate;
import com.teltatra.sdk.allin.sample.SampleActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The push module through AllinSDK.invoke("push", ...), on Robolectric's AlarmManager and NotificationManager. */
@RunWith(RobolectricTestRunner.class)
public class LocalPushImplTest {
    /**
     * One day in milliseconds (86,400,000), used to bound and check weekly calendar triggers.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * Static because the static TRACKER is built once around this list; setUp clears it after
     * TRACKER.init so that nothing recorded before the test's own calls is seen.
     */
    private static final List<String> REPORTS = new ArrayList<>();
    /** a hive tracker that keeps the events that reach it */
    private static final TrackingTemplate TRACKER = TestSdk.tracker(REPORTS);
    /**
     * Filled by the listener set in setUp; it belongs to the test instance, so answers never carry
     * over between tests.
     */
    private final List<String> callbacks = new ArrayList<>();
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AllinSDK.attachBaseContext(app, app.getBaseContext());
        AllinSDK.appOnCreate(app);
        AllinDataManager.getInstance().setPrivacyAgree(true);
        // The listener turns each answer into a line such as 'push.scheduleLocalNotification 1
        // {"id":7}', with the data part only when data is non-null; every assertion compares
        // against this form.
        AllinSDK.init(null, (module, func, code, msg, data) ->
                callbacks.add(module + "." + func + " " + code + (data == null ? "" : " " + data)));
        callbacks.clear(); // the other plugins' init answers (platform.init) aside
        TRACKER.init();
        REPORTS.clear();
        // Shadow of the app's AlarmManager; each scheduled alarm and its trigger time is read from
        // here.
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    /**
     * Returns the newest callback, which assumes the module answers before invoke returns; with no
     * answer it would return an older line, or throw on an empty list.
     */
    private String schedule(Map<String, Object> config) {
        AllinSDK.invoke("push", "scheduleLocalNotification", config);
        return callbacks.get(callbacks.size() - 1);
    }

    /**
     * Builds a config with a valid title and body; the extra arguments are key/value pairs, so
     * ("delayInSeconds", 10) adds delayInSeconds=10, and an odd count throws.
     */
    private static Map<String, Object> task(int id, Object... more) {
        Map<String, Object> config = new HashMap<>();
        config.put("id", id);
        config.put("title", "Energy full");
        config.put("body", "Come back and play");
        for (int i = 0; i < more.length; i += 2) {
            config.put((String) more[i], more[i + 1]);
        }
        return config;
    }

    /**
     * Searches from the newest line for the event name followed by a space, so a longer event name
     * with the same prefix isn't matched; the JSON after that first space holds the event's
     * fields.
     */
    private String report(String event) {
        for (int i = REPORTS.size() - 1; i >= 0; i--) {
            if (REPORTS.get(i).startsWith(event + " ")) {
                return REPORTS.get(i);
            }
        }
        throw new AssertionError(event + " not reported: " + REPORTS);
    }

    /**
     * Fires one alarm, runs the main looper so the posted broadcast is handled, and returns the
     * alarm now next in line, which for a repeating task is its re-armed successor.
     */
    private ScheduledAlarm fire(ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        return alarms.peekNextScheduledAlarm();
    }

    @Test
    public void timerNotificationShowsRepeatsAndOpensTheAppOnTap() throws Exception {
        // Registers SampleActivity as a MAIN/LAUNCHER activity so the notification's tap intent
        // has a launch activity to resolve to.
        ComponentName launcher = new ComponentName(app, SampleActivity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);

        schedule(task(7, "delayInSeconds", 10));
        // Taken after the first call, so the 90-second trigger is checked within a 1000 ms
        // tolerance.
        long now = System.currentTimeMillis();
        // the same id replaces the earlier task
        assertEquals("push.scheduleLocalNotification 1 {\"id\":7}",
                schedule(task(7, "delayInSeconds", 90, "isRepeat", true, "payload", "{\"level\":3}")));
        // The call event records the replacing task's values, 90 seconds and repeating, not the
        // first task's 10 seconds.
        JSONObject call = new JSONObject(report("allin_sdk_local_push_call").split(" ", 2)[1]);
        assertEquals(90, call.getInt("delay_in_seconds"));
        assertTrue(call.getBoolean("is_repeat"));
        // Only one alarm remains: scheduling id 7 a second time removed the 10-second alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(now + 90000, alarm.triggerAtTime, 1000);

        // The notification id equals the task id 7. The next trigger is the fired trigger plus
        // 90000 ms, so repeats keep to the original schedule rather than to the moment of firing.
        ScheduledAlarm next = fire(alarm);
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7);
        assertEquals("Energy full", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back and play", shown.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(report("allin_sdk_local_push_arrive").contains("\"push_task_id\":7"));
        assertEquals(alarm.triggerAtTime + 90000, next.triggerAtTime);

        // Sending the tap intent starts the launcher activity with the task's payload string as an
        // extra and reports a click event.
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(launcher, opened.getComponent());
        assertEquals("{\"level\":3}", opened.getStringExtra(NotificationHelper.EXTRA_PAYLOAD));
        assertTrue(report("allin_sdk_local_push_click").contains("\"push_task_id\":7"));

        // the re-armed alarm is the one that a cancel stops
        AllinSDK.invoke("push", "cancelLocalNotification", Collections.singletonMap("ids", Arrays.asList(7)));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void calendarNotificationFiresAtTheMatchingTimeAndRepeatsWeekly() throws Exception {
        // Monday 9:00 with no minute or second given; the test expects both to be zero.
        // Calendar.MONDAY is 2, which is why the call event shows weekday 2.
        Map<String, Object> monday9 = new HashMap<>();
        monday9.put("weekday", Calendar.MONDAY);
        monday9.put("hour", 9);
        assertEquals("push.scheduleLocalNotification 1 {\"id\":3}",
                schedule(task(3, "pushMode", 1, "isRepeat", true, "dateComponents", monday9)));
        assertTrue(report("allin_sdk_local_push_call").contains("\"date_components\":{\"weekday\":2,\"hour\":9}"));

        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(Calendar.MONDAY, first.get(Calendar.DAY_OF_WEEK));
        assertEquals(Arrays.asList(9, 0, 0), Arrays.asList(first.get(Calendar.HOUR_OF_DAY),
                first.get(Calendar.MINUTE), first.get(Calendar.SECOND)));
        long now = System.currentTimeMillis();
        // The first trigger falls after now and at most seven days ahead, at the nearest matching
        // Monday 9:00; firing it re-arms exactly 7 * DAY later.
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + 7 * DAY);
        assertEquals(alarm.triggerAtTime + 7 * DAY, fire(alarm).triggerAtTime);

        // missing, out of range, never matching (30 February), not a number
        List<Object> bad = Arrays.asList(null, Collections.singletonMap("hour", 24),
                Collections.emptyMap(), new HashMap<>(Map.of("month", 2, "day", 30)), Collections.singletonMap("minute", "x"));
        // Each bad dateComponents value, an absent key when the entry is null included, must
        // answer 20806; the value's text serves as the assertion message.
        for (Object components : bad) {
            Map<String, Object> config = task(4, "pushMode", 1);
            if (components != null) {
                config.put("dateComponents", components);
            }
            assertEquals(String.valueOf(components), "push.scheduleLocalNotification 20806", schedule(config));
        }
    }

    @Test
    public void validationCodesComeInTheirOrder() {
        // One config is changed step by step through the test, so each scheduling call differs
        // from the one before by a single key.
        Map<String, Object> config = new HashMap<>();
        List<String> results = new ArrayList<>();
        // An empty config answers 20809. With id "5" present and notifications disabled the answer
        // is 20800, which comes before the string id's own code.
        results.add(schedule(config));
        config.put("id", "5");
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        results.add(schedule(config));
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        // each key: a bad value, then a good one
        Object[][] steps = {{"id", "5", 5}, {"title", "", "T"}, {"body", 7, "B"}, {"payload", "[1]", "{}"},
                {"pushMode", 2, 0}, {"delayInSeconds", -1, 30}, {"isRepeat", true, true}};
        // Each step makes one key bad while every earlier key is already good, so the recorded
        // code belongs to that key: 20801 id, 20802 title, 20803 body, 20808 payload, 20807
        // pushMode, 20804 delayInSeconds, 20805 isRepeat. split(" ")[1] keeps only the code.
        for (Object[] step : steps) {
            config.put((String) step[0], step[1]);
            results.add(schedule(config).split(" ")[1]);
            config.put((String) step[0], step[2]);
        }
        // None of the refused calls left an alarm behind.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // The repeating task that was refused at a 30-second delay is accepted at 60 seconds and
        // answers 1.
        config.put("delayInSeconds", 60);
        results.add(schedule(config).split(" ")[1]);
        assertEquals(Arrays.asList("push.scheduleLocalNotification 20809", "push.scheduleLocalNotification 20800",
                "20801", "20802", "20803", "20808", "20807", "20804", "20805", "1"), results);
    }

    @Test
    public void cancelStopsTheGivenIdsAndRejectsOthersThanAnIntList() {
        schedule(task(1, "delayInSeconds", 60));
        schedule(task(2, "delayInSeconds", 60));
        // A mutable list holding the Integer 1 cancels task 1; the cancel event records the ids as
        // the string "[1]".
        AllinSDK.invoke("push", "cancelLocalNotification", Collections.singletonMap("ids", new ArrayList<>(Arrays.asList(1))));
        assertTrue(report("allin_sdk_local_push_cancel_call").contains("\"push_task_ids\":\"[1]\""));
        // A string element, a non-integer number and a missing ids key each answer 20810.
        AllinSDK.invoke("push", "cancelLocalNotification", Collections.singletonMap("ids", Arrays.asList("a")));
        AllinSDK.invoke("push", "cancelLocalNotification", Collections.singletonMap("ids", Arrays.asList(1.5)));
        AllinSDK.invoke("push", "cancelLocalNotification", new HashMap<>());
        // subList skips the two schedule answers at the front.
        assertEquals(Arrays.asList("push.cancelLocalNotification 1", "push.cancelLocalNotification 20810",
                "push.cancelLocalNotification 20810", "push.cancelLocalNotification 20810"),
                callbacks.subList(2, callbacks.size()));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The remaining alarm's PendingIntent carries task id 2 under EXTRA_ID, so only task 1 was
        // cancelled.
        Intent left = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(2, left.getIntExtra(NotificationHelper.EXTRA_ID, 0));
    }
}
