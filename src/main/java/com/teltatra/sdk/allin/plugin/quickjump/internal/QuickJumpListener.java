package com.teltatra.sdk.allin.plugin.quickjump.internal;

import org.json.JSONObject;

/** The game's callback: code 1 is success, failures are the 201xx codes of Constants or the server's. */
public interface QuickJumpListener {

    /**
     * @param data carries the key as "jumpkey" (empty for an empty key)
     */
    void result(int code, String msg, JSONObject data);
}
