/*
 * Keeps one shared InternalEventLogger that turns a tag, a message and key-value params into a
 * single line and writes it to logcat, at error or info level, under one fixed tag.
 */
package com.kwai.android.pushlog

import android.util.Log

/** The push channels' internal events, written to logcat under [InternalEventLogger.TAG]. */
object PushLogger {
    private val internalEvent = InternalEventLogger()

    fun getInternalEvent(): InternalEventLogger = internalEvent
}

class InternalEventLogger {
    fun logSdkInternalError(tag: String, msg: String, throwable: Throwable?, vararg params: Pair<String, String>) {
        Log.e(TAG, line(tag, msg, params), throwable)
    }

    fun logSdkInternalInfo(tag: String, msg: String, vararg params: Pair<String, String>) {
        Log.i(TAG, line(tag, msg, params))
    }

    /**
     * Example: tag "Reg", msg "fail" and params a=1, b=2 give "Reg: fail {a=1, b=2}"; with no
     * params the line ends in "{}".
     */
    private fun line(tag: String, msg: String, params: Array<out Pair<String, String>>) =
        "$tag: $msg " + params.joinToString(", ", "{", "}") { "${it.first}=${it.second}" }

    companion object {
        const val TAG = "KwaiPushInternal"
    }
}
