package com.kwai.middleware.azeroth

import android.content.Context
import com.kwai.middleware.azeroth.net.handler.AzerothParamExtractor

/** Short access to the state [Azeroth.init] set up. */
object Azeroth2 {
    const val SDK_ID_SECURITY = "azeroth_security"

    fun getAppContext(): Context = Azeroth.get().appContext

    fun getParamExtractor(): AzerothParamExtractor = Azeroth.get().initParams.paramExtractor
}
