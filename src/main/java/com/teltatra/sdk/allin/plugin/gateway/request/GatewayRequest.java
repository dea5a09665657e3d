package com.teltatra.sdk.allin.plugin.gateway.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiCall;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.GET;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.Query;

import org.json.JSONObject;

/** The catalogues of a multi-zone game, each {code, msg, data: [...]}. */
public interface GatewayRequest {

    /** The zones open to players. */
    @GET("/rest/gateway/zone/all")
    KwaiCall<JSONObject> getAllZoneList(String host, @Query("app_id") String appId);

    /** Every server of a zone. */
    @GET("/rest/gateway/server/all")
    KwaiCall<JSONObject> getAllServerList(String host, @Query("app_id") String appId, @Query("zone_id") long zoneId);

    /** Every zone, hidden ones included. */
    @GET("/rest/gateway/zone/entire")
    KwaiCall<JSONObject> getEntireZoneList(String host, @Query("app_id") String appId);
}
