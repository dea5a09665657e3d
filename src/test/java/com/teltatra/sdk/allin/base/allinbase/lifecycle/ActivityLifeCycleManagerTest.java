/*
 * These tests run the lifecycle singleton under Robolectric. Registered on the application, it
 * tracks the first activity created as main and the latest one as last, and it reports foreground
 * changes with a start mode, a background duration and the top activity. Listeners also receive
 * activity results and configuration changes, which the game forwards by hand. The manager and the
 * foreground status manager are both singletons that outlive a test, so setUp registers again and
 * the listeners are removed at the end.
 */
package com.teltatra.sdk.allin.base.allinbase.lifecycle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifeCycleManagerTest {

    /**
     * This is the process-wide instance, shared by every test in the run.
     */
    private final ActivityLifeCycleManager manager = ActivityLifeCycleManager.ins();

    @Before
    public void setUp() {
        // What the SDK's start does from Application.onCreate.
        manager.register(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tracksMainLastAndForeground() {
        List<Object> changes = new ArrayList<>();
        // Flattens each change into four entries, so one list comparison checks both the values
        // and their order.
        AppForegroundStatusManager.AppForegroundChangeListener listener =
                (foreground, mode, duration, top) -> changes.addAll(Arrays.asList(foreground, mode, duration, top));
        AppForegroundStatusManager.getInstance().registerForegroundChangeListener(listener);

        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        assertSame(game.get(), manager.getMainActivity());
        assertSame(other.get(), manager.getLastActivity());
        // Two activities gave a single change: a cold start to the foreground with a duration of 0
        // and the first activity on top.
        assertEquals(Arrays.asList(true, AppForegroundStatusManager.START_MODE_COLD, 0L, game.get()), changes);

        // Advances the clock 5 s, so the duration reported when the app goes to the background is
        // at least 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        changes.clear();
        // The app stays in the foreground while game is still started, so no change is reported.
        other.pause().stop();
        assertTrue(changes.isEmpty());
        game.pause().stop();
        // Stopping the last started activity reports the background in hot mode, with the elapsed
        // time and game as the activity.
        assertEquals(Arrays.asList(false, AppForegroundStatusManager.START_MODE_HOT), changes.subList(0, 2));
        assertTrue((long) changes.get(2) >= 5000);
        assertSame(game.get(), changes.get(3));

        changes.clear();
        // Coming back reports a hot start with a duration of 0, and the resumed activity becomes
        // the last one.
        game.start().resume();
        assertEquals(Arrays.asList(true, AppForegroundStatusManager.START_MODE_HOT, 0L, game.get()), changes);
        assertSame(game.get(), manager.getLastActivity());

        other.destroy();
        game.pause().stop().destroy();
        // Once both activities are destroyed, neither main nor last keeps a reference.
        assertNull(manager.getMainActivity());
        assertNull(manager.getLastActivity());
        AppForegroundStatusManager.getInstance().unregisterForegroundChangeListener(listener);
    }

    @Test
    public void listenersGetCallbacksResultsAndConfigurationChanges() {
        List<Object> calls = new ArrayList<>();
        ActivityLifeCycleListenerImpl listener = new ActivityLifeCycleListenerImpl() {
            @Override
            public void onActivityResumed(Activity activity) {
                calls.add(activity);
            }

            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                calls.addAll(Arrays.asList(activity, requestCode, resultCode, data));
            }

            @Override
            public void onConfigurationChanged(Activity activity, Configuration newConfig) {
                calls.addAll(Arrays.asList(activity, newConfig));
            }
        };
        manager.addActivityLifeCycleListener(listener);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent data = new Intent("result");
        Configuration config = new Configuration();
        // What the game forwards from its activity.
        manager.onActivityResult(activity, 7, Activity.RESULT_OK, data);
        manager.onConfigurationChanged(activity, config);
        manager.removeActivityLifeCycleListener(listener);
        // Once the listener is removed, this result reaches no one.
        manager.onActivityResult(activity, 8, Activity.RESULT_CANCELED, null);

        // Expected order: the resume from setup, then the result's four values, then the
        // configuration's two.
        assertEquals(Arrays.asList(activity, activity, 7, Activity.RESULT_OK, data, activity, config), calls);
    }
}
