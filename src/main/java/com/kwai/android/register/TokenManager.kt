/*
 * Decides whether a channel's token needs uploading, then sends it through a KwaiHttp request
 * interface with the host, app id and device id. The token is written to private shared
 * preferences, keyed by the channel's name, only when the answer's status is 1. That stored token
 * is what later calls compare against.
 */
package com.kwai.android.register

import android.content.Context
import com.kwai.android.common.bean.Channel
import com.kwai.android.common.utils.ContextProvider
import com.kwai.android.common.utils.PushLogcat
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException
import com.teltatra.sdk.allin.core.allin.AllinHostConstant
import com.teltatra.sdk.allin.core.allin.AllinSystemUtils
import com.teltatra.sdk.allin.core.data.AllinDataManager
import org.json.JSONObject

/**
 * Uploads the channels' push tokens with the device and app to the push backend. A channel's token
 * counts as uploaded once the backend took it; the same token goes up again only with ignoreRestrict.
 */
object TokenManager {
    private const val TAG = "KwaiPushSDK"
    private const val SP_NAME = "kwai_push_token"

    fun uploadToken(channel: Channel, token: String, ignoreRestrict: Boolean) {
        val sp = ContextProvider.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        // When nothing is stored yet, the lookup yields null, which a token never equals, so a
        // channel's first token always goes up.
        if (!ignoreRestrict && token == sp.getString(channel.name, null)) {
            PushLogcat.i(TAG, "$channel token unchanged, upload skipped")
            return
        }
        KwaiHttp.ins().create(PushTokenRequest::class.java)
            .uploadToken(AllinHostConstant.getINS().host, AllinDataManager.getInstance().appId,
                AllinSystemUtils.getDeviceID(), channel.name, token)
            .subscribe(object : KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                override fun onResponse(result: JSONObject) {
                    // A missing status reads as 0, so it counts as refused like any value other
                    // than 1.
                    if (result.optInt("status") != 1) {
                        PushLogcat.i(TAG, "$channel token upload refused: $result")
                        return
                    }
                    // Because the token is stored only here, a refused or failed upload leaves the
                    // old value in place, and the next call sends the token again.
                    sp.edit().putString(channel.name, token).apply()
                    PushLogcat.i(TAG, "$channel token uploaded: $token")
                }

                override fun onFailure(e: KwaiNetException) {
                    PushLogcat.i(TAG, "$channel token upload failed: ${e.errorCode} ${e.message}")
                }
            })
    }
}
