package com.teltatra.sdk.allin.plugin.gateway.listener;

import org.json.JSONObject;

/** The game's answer for the zone and server catalogues (allZoneList, allServerList, entireZoneList). */
public interface GatewayResultListener {
    void onSuccess(JSONObject data);

    void onFail(int code, String msg);
}
