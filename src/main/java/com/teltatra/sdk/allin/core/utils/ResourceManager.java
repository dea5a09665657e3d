package com.teltatra.sdk.allin.core.utils;

import android.content.Context;

import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;

/** Resources by name, through ResUtil's lookup. */
public class ResourceManager {

    public static int findLayoutByName(Context context, String name) {
        return ResUtil.getLayout(context, name);
    }

    /** The string of that name, "" when there is none. */
    public static String getString(Context context, String name) {
        return LanguageUtil.getString(context, name);
    }
}
