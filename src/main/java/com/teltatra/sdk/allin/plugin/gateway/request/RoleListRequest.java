/*
 * Declares the POST that sends the app id, game id and game token as form fields to the game's own
 * host, answered with the player's history servers and roles as a JSONObject.
 */
package com.teltatra.sdk.allin.plugin.gateway.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiCall;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.Field;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.POST;

import org.json.JSONObject;

/** The player's history servers and roles from the game's host: {result, error_msg, data: [...]}. */
public interface RoleListRequest {

    @POST("/rest/gateway/role/list")
    KwaiCall<JSONObject> requestHistoryServerAndRoleList(String gameHost, @Field("app_id") String appId,
                                                         @Field("game_id") String gameId,
                                                         @Field("game_token") String gameToken);
}
