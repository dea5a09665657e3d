package com.kwai.android.common.utils

import android.content.Context

/** The app context of the push channels, set by RegisterManager.start. */
object ContextProvider {
    private lateinit var appContext: Context

    fun setContext(context: Context) {
        appContext = context.applicationContext ?: context
    }

    fun getContext(): Context = appContext
}
