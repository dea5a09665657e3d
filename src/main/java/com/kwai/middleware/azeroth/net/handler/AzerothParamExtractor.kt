package com.kwai.middleware.azeroth.net.handler

import com.kwai.middleware.leia.handler.LeiaParamExtractor

/** The host's app, device and user values, with Azeroth's switches and the security value of __clientSign. */
interface AzerothParamExtractor : LeiaParamExtractor {
    /** lat and lon go out encrypted. */
    val isSensitiveParamsEncrypted: Boolean

    /** Requests carry __NS_sig3. */
    fun enableSig3(): Boolean

    fun getSecurity(): String
}
