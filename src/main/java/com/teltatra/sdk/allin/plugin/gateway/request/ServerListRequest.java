package com.teltatra.sdk.allin.plugin.gateway.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiCall;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.GET;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.Query;

import org.json.JSONObject;

/** One page of the zone's server groups: {code, msg, data: {count, pages, recommend, datas}}; pages start at 1. */
public interface ServerListRequest {

    @GET("/rest/gateway/server/list")
    KwaiCall<JSONObject> requestServerListInfo(String host, @Query("app_id") String appId,
                                               @Query("app_version") String appVersion,
                                               @Query("page") int page, @Query("page_size") int pageSize);
}
