package com.teltatra.sdk.allin.base.allinbase.utils;

import android.content.res.Resources;

public class DeviceUtil {

    /** The screen's width in px in the current orientation. */
    public static int getCurrentScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** The screen's height in px in the current orientation. */
    public static int getCurrentScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
