/*
 * Routes every module result to the single game listener held by the process-wide instance.
 * Results that arrive before setListener are logged and dropped, not queued.
 */
package com.teltatra.sdk.allin.core.wrapper;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.core.AllinSDKListener;

import org.json.JSONObject;

/**
 * Hands every module's result to the game's listener; callable from any thread.
 */
public class BaseWrapperManager {
    private static final String TAG = "BaseWrapperManager";

    private volatile AllinSDKListener mListener;

    private static class Holder {
        private static final BaseWrapperManager INSTANCE = new BaseWrapperManager();
    }

    public static BaseWrapperManager getInstance() {
        return Holder.INSTANCE;
    }

    public void setListener(AllinSDKListener listener) {
        mListener = listener;
    }

    public void wrapperCallback(String module, String func, int code, String msg, JSONObject data) {
        Flog.d(TAG, "wrapperCallback " + module + "." + func + " code:" + code + " msg:" + msg + " data:" + data);
        // The volatile field is read once, so a setListener(null) on another thread between the
        // check and the call cannot cause a NullPointerException.
        AllinSDKListener listener = mListener;
        if (listener == null) {
            Flog.e(TAG, "no game listener, dropped " + module + "." + func);
            return;
        }
        // The game listener runs on whichever thread delivered the result.
        listener.onCallback(module, func, code, msg, data);
    }
}
