package com.teltatra.sdk.allin.plugin.gateway.listener;

import org.json.JSONObject;

/** The game's answer for GatewayManager.getRoleList: the server's answer, or {result 20027, error_msg, data []}. */
public interface GetRoleListListener {
    void onResult(JSONObject result);
}
