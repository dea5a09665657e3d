package com.teltatra.sdk.allin.base.allinbase.utils;

import android.app.Activity;

public class NoneUtil {

    /** An activity that can still show something: not null, not finishing, not destroyed. */
    public static boolean isValidActivity(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
