/*
 * Registers the app with the vivo push service and keeps its push token uploaded. register()
 * initializes PushClient with the privacy statement agreed, turns push on with a listener that
 * logs unexpected states, and registers a permission-guarded broadcast receiver. When that
 * receiver gets the force-refresh action, it calls refreshToken, which asks vivo for the
 * registration id asynchronously and hands a non-blank id to TokenManager. register() returns the
 * client's isSupport flag at once, before the turnOnPush callback has reported anything.
 */
package com.kwai.android.register

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.kwai.android.common.bean.Channel
import com.kwai.android.common.utils.ContextProvider
import com.kwai.android.common.utils.PushLogcat
import com.kwai.android.pushlog.PushLogger
import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient
import com.vivo.push.PushConfig
import com.vivo.push.listener.IPushQueryActionListener

class VivoRegister(context: Context) : Register(context) {
    /**
     * Receives the force-refresh broadcast and passes its ignoreRestrict extra to refreshToken;
     * the extra defaults to false when the sender leaves it out.
     */
    private val refreshTokenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.action.kwai.force.refreshToken.ACTION" == intent.action) {
                val ignoreRestrict = intent.getBooleanExtra(
                    "ignoreRestrict",
                    false
                )
                refreshToken(ignoreRestrict)
            }
        }
    }

    override fun register(): Boolean {
        // Agreement to the privacy statement is set in the config before initialize, and
        // initialize runs before turnOnPush.
        val config = PushConfig.Builder().agreePrivacyStatement(true).build()
        PushClient.getInstance(context).initialize(config)
        PushClient.getInstance(context).turnOnPush(object : IPushActionListener {
            override fun onStateChanged(state: Int) {
                PushLogcat.i("KwaiPushSDK", "${Channel.VIVO} onStateChanged: $state" +
                        " isSupport: ${PushClient.getInstance(context).isSupport}")
                // States 0 and 1 are accepted silently; any other value, such as 2, is reported as
                // an internal error with state_code "2".
                if(state!=0 && state != 1){
                    PushLogger.getInternalEvent()
                        .logSdkInternalError("tag_error_vivo_sdk",
                            "${Channel.VIVO} sdk state not right", null,
                            "state_code" to state.toString())
                }
            }
        })

        // The receiver is registered on ContextProvider's context, not the constructor context, so
        // it is not tied to that context's lifetime. Senders must hold the permission packageName
        // + ".refreshToken.ALLOW_RECEIVED", for example
        // "com.example.app.refreshToken.ALLOW_RECEIVED".
        ContextProvider.getContext().registerReceiver(
            refreshTokenReceiver,
            IntentFilter("com.action.kwai.force.refreshToken.ACTION"),
            ContextProvider.getContext().packageName + ".refreshToken.ALLOW_RECEIVED",
            null
        )
        // This value is read synchronously and does not wait for the turnOnPush state callback.
        return PushClient.getInstance(context).isSupport
    }

    override fun refreshToken(ignoreRestrict: Boolean) {
        // The id arrives through the listener, so this method returns before any upload happens.
        PushClient.getInstance(context).getRegId(object : IPushQueryActionListener {
            override fun onSuccess(token: String?) {
                // A null, empty or whitespace-only token is only logged, never uploaded; a null
                // token is logged as the text "null".
                if (token.isNullOrBlank()) {
                    PushLogcat.i("KwaiPushSDK", "${Channel.VIVO} refreshToken is not execute!" +
                            " isSupport${PushClient.getInstance(context).isSupport}" +
                            " and token maybe is null or empty")
                    PushLogger.getInternalEvent()
                        .logSdkInternalInfo("tag_info_refresh_token",
                            "${Channel.VIVO} refreshToken is not execute!" +
                            " token maybe is null or empty",
                            "isSupport" to PushClient.getInstance(context).isSupport.toString(),
                            "token" to "$token")
                } else {
                    // ignoreRestrict is passed through unchanged from the broadcast extra, or is
                    // false when the call came from elsewhere with false.
                    TokenManager.uploadToken(Channel.VIVO, token, ignoreRestrict)
                }
            }
            // A failure is only logged with its error code; nothing retries the query.
            override fun onFail(errorCode: Int?) {
                PushLogcat.i("KwaiPushSDK", "${Channel.VIVO} refreshToken is fail!" +
                        " isSupport${PushClient.getInstance(context).isSupport}" +
                        " and error:$errorCode")
                PushLogger.getInternalEvent()
                    .logSdkInternalInfo("tag_info_refresh_token",
                        "${Channel.VIVO} refreshToken is not execute!" +
                        " error:$errorCode",
                        "isSupport" to PushClient.getInstance(context).isSupport.toString(),
                        "error" to "$errorCode")
            }
        })
    }

    /**
     * Reports a fixed SDK version string for this channel.
     */
    override fun sdkVersion(): String {
        return "3.13.1"
    }
}
