package com.teltatra.sdk.allin.comp.tools_mock;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiCall;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.GET;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.Query;

import org.json.JSONObject;

/** Whether mock mode is open for the app and device: {"result":1,"open":true|false}. */
public interface MockSwitchRequest {

    @GET("/rest/tools/mock/switch")
    KwaiCall<JSONObject> getMockSwitch(String host, @Query("app_id") String appId, @Query("device_id") String deviceId);
}
