package com.teltatra.sdk.allin.core.base;

import android.app.Activity;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.lifecycle.AppForegroundStatusManager;

/** The core's view of the activity tracking that ActivityLifeCycleManager keeps. */
public class ActivityStackManager {

    private static class Holder {
        private static final ActivityStackManager INSTANCE = new ActivityStackManager();
    }

    public static ActivityStackManager getInstance() {
        return Holder.INSTANCE;
    }

    /** The game's main activity. */
    public Activity getGameActivity() {
        return ActivityLifeCycleManager.ins().getMainActivity();
    }

    /** The most recently resumed activity. */
    public Activity getTopActivity() {
        return ActivityLifeCycleManager.ins().getLastActivity();
    }

    public boolean isForeground() {
        return AppForegroundStatusManager.getInstance().isForeground();
    }
}
