package com.teltatra.sdk.allin.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.core.data.AllinSDKInitParams;

import java.util.Map;

/**
 * The game's entry to the SDK.
 * <ol>
 * <li>Application.attachBaseContext (after super): {@link #attachBaseContext}</li>
 * <li>Application.onCreate: {@link #appOnCreate}</li>
 * <li>the game's first activity: {@link #init} with the listener that gets every module's result</li>
 * <li>that activity forwards {@link #onActivityResult}, {@link #onConfigurationChanged} and {@link #onBackPressed}</li>
 * </ol>
 * Then {@link #invoke}(module, func, params) and its typed forms call a module's function.
 */
public class AllinSDK {

    public static void attachBaseContext(Application app, Context base) {
        AllinSDKInternal.getInstance().attachBaseContext(app, base);
    }

    public static void appOnCreate(Application app) {
        AllinSDKInternal.getInstance().appOnCreate(app);
    }

    /** @param params may be null: every init param false */
    public static void init(AllinSDKInitParams params, AllinSDKListener listener) {
        AllinSDKInternal.getInstance().init(params, listener);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ActivityLifeCycleManager.ins().onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        ActivityLifeCycleManager.ins().onConfigurationChanged(activity, newConfig);
    }

    /** From the activity's onBackPressed before super: true when an SDK overlay took the press (then skip super). */
    public static boolean onBackPressed() {
        return KwaiFrameViewManager.getInstance().handleBackPressed();
    }

    /**
     * Calls the module's public func(Map) and returns its result; an absent module answers the listener with
     * -1003, an unknown function or a failed call with -1002 (and returns null).
     */
    public static Object invoke(String module, String func, Map<String, Object> params) {
        return AllinSDKInternal.getInstance().invoke(module, func, params);
    }

    /** The result's text, "" for none. */
    public static String invokeString(String module, String func, Map<String, Object> params) {
        Object result = invoke(module, func, params);
        return result == null ? "" : result.toString();
    }

    /** A numeric result as int, 0 for anything else. */
    public static int invokeInt(String module, String func, Map<String, Object> params) {
        Object result = invoke(module, func, params);
        return result instanceof Number ? ((Number) result).intValue() : 0;
    }

    /** true for a result of true or "true". */
    public static boolean invokeBool(String module, String func, Map<String, Object> params) {
        return Boolean.parseBoolean(String.valueOf(invoke(module, func, params)));
    }
}
