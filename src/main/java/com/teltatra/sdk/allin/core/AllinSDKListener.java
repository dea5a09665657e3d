package com.teltatra.sdk.allin.core;

import org.json.JSONObject;

/**
 * The game's listener, handed to AllinSDK.init: every module's result arrives here, on the thread that
 * produced it (a worker, an HTTP callback or the UI thread).
 */
public interface AllinSDKListener {
    /**
     * @param module the module ("privacy", "platform", "qrcode", "push", "commonComp"...)
     * @param func   the function the result belongs to
     * @param data   may be null
     */
    void onCallback(String module, String func, int code, String msg, JSONObject data);
}
