package com.kwai.middleware.azeroth

import android.content.Context
import com.kwai.middleware.azeroth.net.handler.AzerothParamExtractor

/** Middleware state that the host sets up once at start with [init]. */
class Azeroth private constructor() {
    lateinit var appContext: Context
        private set
    lateinit var initParams: AzerothInitParams
        private set

    fun init(context: Context, params: AzerothInitParams): Azeroth {
        appContext = context.applicationContext ?: context
        initParams = params
        return this
    }

    companion object {
        private val INSTANCE = Azeroth()

        @JvmStatic
        fun get(): Azeroth = INSTANCE
    }
}

/** What the host hands in at [Azeroth.init]. */
class AzerothInitParams(
    val paramExtractor: AzerothParamExtractor,
    val apiRequesterParams: ApiRequesterParams
)

/** The host's rules for outgoing requests. */
interface ApiRequesterParams {
    /** Drops or masks what the user has not consented to send in a request's url params. */
    fun handlePrivacy(path: String, urlParams: Map<String?, String?>)
}
