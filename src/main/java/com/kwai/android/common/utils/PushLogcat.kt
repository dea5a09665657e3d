package com.kwai.android.common.utils

import android.util.Log

/** Logcat of the push channels. */
object PushLogcat {
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
