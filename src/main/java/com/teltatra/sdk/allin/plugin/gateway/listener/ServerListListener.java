package com.teltatra.sdk.allin.plugin.gateway.listener;

import org.json.JSONObject;

/** The game's answer for GatewayManager.getServerList: {recommendData, groupDatas} or a failure. */
public interface ServerListListener {
    void onSuccess(JSONObject serverList);

    void onFail(int code, String msg, JSONObject data);
}
