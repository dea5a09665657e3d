package com.teltatra.sdk.allin.platform.allin.request;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiCall;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.Body;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.GET;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.POST;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.Query;

import org.json.JSONObject;

/** The SDK's login server and pay host; each answers {code (0 is success), msg, data}. */
public interface PlatformRequest {

    /** The channel's credentials for the SDK user: data {gameId, gameToken}. */
    @POST("/rest/platform/login")
    KwaiCall<JSONObject> login(String host, @Query("app_id") String appId, @Query("channel") String channel,
                               @Body JSONObject credentials);

    /** A new order for the game's pay params: data {sign, biz_content}. */
    @POST("/rest/pay/order/create")
    KwaiCall<JSONObject> createOrder(String host, @Query("app_id") String appId, @Query("channel") String channel,
                                     @Query("game_id") String gameId, @Body JSONObject payParams);

    /** The order's state: code 0 when it is paid. */
    @GET("/rest/pay/order/status")
    KwaiCall<JSONObject> queryOrder(String host, @Query("app_id") String appId, @Query("cp_order_no") String cpOrderNo);
}
