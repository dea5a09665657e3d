/*
 * Registers itself and the foreground tracker as the Application's lifecycle callbacks. It keeps
 * the created, not yet destroyed activities in creation order and relays every callback to its
 * listeners. The activity list is guarded by its own lock. The listener list is copy-on-write, so
 * a listener can add or remove itself while a callback is being relayed. Until register has run
 * and an activity is created, both getters return null.
 */
package com.teltatra.sdk.allin.base.allinbase.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the game's activities once {@link #register(Application)} has run: the main activity is the first
 * live one, the last activity is the most recently resumed live one. Listeners get every lifecycle callback
 * plus the activity results and configuration changes that the game forwards.
 */
public class ActivityLifeCycleManager implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ActivityLifeCycleManager";

    /**
     * Ordered by onActivityCreated, so index 0 is the oldest live activity and the end of the list
     * is the newest.
     */
    private final List<Activity> mActivities = new ArrayList<>();
    private final List<ActivityLifeCycleListenerImpl> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Set on create and on resume; when this activity is destroyed, it moves to the newest
     * remaining one.
     */
    private Activity mLastActivity;
    private Application mApplication;

    private static class Holder {
        private static final ActivityLifeCycleManager INSTANCE = new ActivityLifeCycleManager();
    }

    public static ActivityLifeCycleManager ins() {
        return Holder.INSTANCE;
    }

    /** Once per Application; a new one (each Robolectric test has its own) starts the tracking afresh. */
    public synchronized void register(Application application) {
        // Registering the same Application twice would deliver every callback twice, so a repeat
        // call does nothing.
        if (mApplication == application) {
            return;
        }
        mApplication = application;
        // Activities of a previous Application are dropped, so getMainActivity and getLastActivity
        // start empty.
        synchronized (mActivities) {
            mActivities.clear();
        }
        mLastActivity = null;
        // The foreground tracker's started count is cleared too, so the first start under the new
        // Application is reported as a cold start.
        AppForegroundStatusManager.getInstance().reset();
        application.registerActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(AppForegroundStatusManager.getInstance());
    }

    public Activity getMainActivity() {
        synchronized (mActivities) {
            return mActivities.isEmpty() ? null : mActivities.get(0);
        }
    }

    public Activity getLastActivity() {
        return mLastActivity;
    }

    public void addActivityLifeCycleListener(ActivityLifeCycleListenerImpl listener) {
        // Null and an already added listener are ignored, so each listener gets each callback
        // once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeActivityLifeCycleListener(ActivityLifeCycleListenerImpl listener) {
        mListeners.remove(listener);
    }

    /** The game forwards its activity's onActivityResult here. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityLifeCycleListenerImpl listener : mListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /** The game forwards its activity's onConfigurationChanged here. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        for (ActivityLifeCycleListenerImpl listener : mListeners) {
            listener.onConfigurationChanged(activity, newConfig);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Flog.d(TAG, "onActivityCreated " + activity.getClass().getSimpleName());
        synchronized (mActivities) {
            mActivities.add(activity);
        }
        // A new activity becomes the last one even before it resumes.
        mLastActivity = activity;
        for (ActivityLifeCycleListenerImpl listener : mListeners) {
            listener.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (ActivityLifeCycleListenerImpl listener : mListeners) {
            listener.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mLastActivity = activity;
        for (ActivityLifeCycleListenerImpl listener : mListeners) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityLifeCycleListenerImpl listener : mListeners) {
            listener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ActivityLifeCycleListenerImpl listener : mListeners) {
            listener.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (ActivityLifeCycleListenerImpl listener : mListeners) {
            listener.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Flog.d(TAG, "onActivityDestroyed " + activity.getClass().getSimpleName());
        synchronized (mActivities) {
            mActivities.remove(activity);
            if (mLastActivity == activity) {
                // Example: with A, B and C live and C last, destroying C makes B the last
                // activity. Destroying A instead leaves C as the last one, and destroying the only
                // activity leaves null.
                mLastActivity = mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
            }
        }
        // Listeners are told after the list is updated, so inside their callback neither getter
        // returns the destroyed activity.
        for (ActivityLifeCycleListenerImpl listener : mListeners) {
            listener.onActivityDestroyed(activity);
        }
    }
}
