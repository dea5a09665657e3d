package com.teltatra.sdk.allin.base.allinbase.utils.res;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/** The SDK's UI language: the language of the default locale. */
public class LanguageUtil {

    /** The language code sent to pages as allin_sdk_language. */
    public static String getAppLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** Puts the SDK's language on the activity's resources before its views inflate. */
    public static void changAppLanguage(Activity activity) {
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        if (config.locale != null && getAppLanguage().equals(config.locale.getLanguage())) {
            // already in it: the game's region (zh-TW stays zh-TW) and locale list stay as they are
            return;
        }
        config.setLocale(new Locale(getAppLanguage()));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /** The string resource of that name, "" when there is none. */
    public static String getString(Context context, String name) {
        int id = ResUtil.getString(context, name);
        return id == 0 ? "" : context.getString(id);
    }
}
