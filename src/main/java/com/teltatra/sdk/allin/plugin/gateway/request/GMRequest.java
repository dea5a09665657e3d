/*
 * Declares the GET call that asks the gateway for the player's game zone by app id and app
 * version, answered as a raw JSONObject.
 */
package com.teltatra.sdk.allin.plugin.gateway.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiCall;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.GET;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.Query;

import org.json.JSONObject;

/** The player's game zone: {code, msg, data: zone with zoneId}. */
public interface GMRequest {

    @GET("/rest/gateway/zone")
    KwaiCall<JSONObject> getGameZoneList(String host, @Query("app_id") String appId,
                                         @Query("app_version") String appVersion);
}
