/*
 * Each getter resolves a resource name to its id for the type it names, in the context's package,
 * so callers such as ToastView and AllinWebFrameView fetch layouts, views and strings by name.
 */
package com.teltatra.sdk.allin.base.allinbase.utils.res;

import android.content.Context;

/** Looks resources up by name in the app's package; 0 when there is none. */
public class ResUtil {

    /**
     * Searches by name on every call; a name that is missing, or exists only under another type,
     * returns 0.
     */
    public static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDimen(Context context, String name) {
        return getIdentifier(context, name, "dimen");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getString(Context context, String name) {
        return getIdentifier(context, name, "string");
    }
}
