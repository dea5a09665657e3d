package com.kwai.android.register

import android.content.Context
import android.os.Build
import com.kwai.android.common.utils.ContextProvider
import com.kwai.android.common.utils.PushLogcat

/** Entry of the push channels: the host calls [start] once when the app starts. */
object RegisterManager {
    private const val TAG = "KwaiPushSDK"

    /** Registers this phone's channel and, when the phone supports it, fetches and uploads its token. */
    fun start(context: Context): Boolean {
        ContextProvider.setContext(context)
        if (!Build.MANUFACTURER.equals("vivo", ignoreCase = true)) {
            PushLogcat.i(TAG, "no push channel for ${Build.MANUFACTURER}")
            return false
        }
        val register: Register = VivoRegister(ContextProvider.getContext())
        val support = register.register()
        if (support) {
            register.refreshToken(false)
        }
        return support
    }
}
