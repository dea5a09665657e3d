package com.kwai.android.register

import com.teltatra.sdk.allin.base.allinbase.net.KwaiCall
import com.teltatra.sdk.allin.base.allinbase.net.annotations.Field
import com.teltatra.sdk.allin.base.allinbase.net.annotations.POST
import org.json.JSONObject

/** Uploads a push channel's token with the device and app; the answer's status is 1 when the backend took it. */
interface PushTokenRequest {
    @POST("/rest/push/token/upload")
    fun uploadToken(host: String, @Field("app_id") appId: String, @Field("device_id") deviceId: String,
                    @Field("channel") channel: String, @Field("token") token: String): KwaiCall<JSONObject>
}
