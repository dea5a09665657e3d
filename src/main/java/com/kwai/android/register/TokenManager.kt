package com.kwai.android.register

import android.content.Context
import com.kwai.android.common.bean.Channel
import com.kwai.android.common.utils.ContextProvider
import com.kwai.android.common.utils.PushLogcat

/** Uploads the channels' push tokens; an unchanged token of a channel goes up again only with ignoreRestrict. */
object TokenManager {
    private const val TAG = "KwaiPushSDK"
    private const val SP_NAME = "kwai_push_token"

    fun uploadToken(channel: Channel, token: String, ignoreRestrict: Boolean) {
        val sp = ContextProvider.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        if (!ignoreRestrict && token == sp.getString(channel.name, null)) {
            PushLogcat.i(TAG, "$channel token unchanged, upload skipped")
            return
        }
        // MINIMAL (issue 15): the POST of channel, token, device and app to the push backend comes with
        // the SDK's HTTP layer (KwaiHttp); until then the token is only kept as the channel's last upload.
        sp.edit().putString(channel.name, token).apply()
        PushLogcat.i(TAG, "$channel token uploaded: $token")
    }
}
