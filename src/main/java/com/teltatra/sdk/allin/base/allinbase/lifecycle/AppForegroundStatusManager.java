package com.teltatra.sdk.allin.base.allinbase.lifecycle;

import android.app.Activity;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the app goes to the foreground (its first started activity) or to the background
 * (its last stopped activity). Fed by ActivityLifeCycleManager's registration.
 */
public class AppForegroundStatusManager extends ActivityLifeCycleListenerImpl {
    /** The first time the app comes to the foreground. */
    public static final int START_MODE_COLD = 0;
    /** The app comes back from the background. */
    public static final int START_MODE_HOT = 1;

    public interface AppForegroundChangeListener {
        /**
         * @param foregroundDurationInMills on going to the background, how long the app was in the foreground;
         *                                  0 on coming to the foreground
         */
        void onForegroundChanged(boolean isForeground, int startMode, long foregroundDurationInMills, Activity topActivity);
    }

    private final List<AppForegroundChangeListener> mListeners = new CopyOnWriteArrayList<>();
    private int mStartedCount;
    private boolean mEverForeground;
    private long mForegroundSince;

    private static class Holder {
        private static final AppForegroundStatusManager INSTANCE = new AppForegroundStatusManager();
    }

    public static AppForegroundStatusManager getInstance() {
        return Holder.INSTANCE;
    }

    public void registerForegroundChangeListener(AppForegroundChangeListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterForegroundChangeListener(AppForegroundChangeListener listener) {
        mListeners.remove(listener);
    }

    /** Forgets the activities of a previous Application. */
    void reset() {
        mStartedCount = 0;
        mEverForeground = false;
    }

    public boolean isForeground() {
        return mStartedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (mStartedCount++ == 0) {
            int startMode = mEverForeground ? START_MODE_HOT : START_MODE_COLD;
            mEverForeground = true;
            mForegroundSince = SystemClock.elapsedRealtime();
            for (AppForegroundChangeListener listener : mListeners) {
                listener.onForegroundChanged(true, startMode, 0, activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (mStartedCount > 0 && --mStartedCount == 0) {
            long duration = SystemClock.elapsedRealtime() - mForegroundSince;
            for (AppForegroundChangeListener listener : mListeners) {
                listener.onForegroundChanged(false, START_MODE_HOT, duration, activity);
            }
        }
    }
}
