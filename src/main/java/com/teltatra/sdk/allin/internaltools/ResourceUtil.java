package com.teltatra.sdk.allin.internaltools;

import android.content.Context;

import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;

/** The internal tools' name for ResUtil's lookup. */
public class ResourceUtil {

    public static int getString(Context context, String name) {
        return ResUtil.getString(context, name);
    }
}
