package com.kwai.android.register

import android.content.Context

/** One phone push channel: registers with the phone's push service and hands its token to [TokenManager]. */
abstract class Register(val context: Context) {
    /** Starts the channel; returns whether this phone supports it. */
    abstract fun register(): Boolean

    /** Reads the channel's token again and uploads it; [ignoreRestrict] uploads even an unchanged token. */
    abstract fun refreshToken(ignoreRestrict: Boolean)

    abstract fun sdkVersion(): String
}
