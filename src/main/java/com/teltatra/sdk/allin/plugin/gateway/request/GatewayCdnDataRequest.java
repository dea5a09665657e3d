package com.teltatra.sdk.allin.plugin.gateway.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiCall;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.GET;

import org.json.JSONObject;

/** The CDN's zone file, fetched by its full URL: {defaultZone, zoneRules, zoneServers}. */
public interface GatewayCdnDataRequest {

    @GET("")
    KwaiCall<JSONObject> getCdnData(String url);
}
