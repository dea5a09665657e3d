package com.teltatra.sdk.allin.base.allinbase.utils.res;

import android.content.res.Configuration;
import android.content.res.Resources;

/** The SDK's UI theme, following the system's night mode. */
public class ThemeUtil {

    /** "dark" or "light", sent to pages as allin_sdk_theme. */
    public static String getAllinTheme() {
        int night = Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES ? "dark" : "light";
    }
}
