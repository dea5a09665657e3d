package com.teltatra.sdk.allin.plugin.gateway.listener;

import org.json.JSONObject;

/** The game's answer for GatewayManager.getGameZone: the zone (with its zoneId) or a failure. */
public interface ZoneListener {
    void onSuccess(JSONObject zone);

    void onFail(int code, String msg);
}
