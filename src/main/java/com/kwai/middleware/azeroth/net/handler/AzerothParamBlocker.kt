package com.kwai.middleware.azeroth.net.handler

import okhttp3.Request

/** Host hook: gets each map the processor builds and returns the one to use instead (null keeps it). */
interface AzerothParamBlocker {
    fun onGenerateCommonCookie(cookies: Map<String, String>): Map<String, String>? = cookies

    fun onGenerateCommonHeader(headers: Map<String, String>): Map<String, String> = headers

    fun onGenerateCommonQuery(query: Map<String, String>): Map<String, String>? = query

    fun onGenerateCommonPost(params: Map<String, String>): Map<String, String>? = params

    fun onProcessSignature(
        request: Request,
        params: Map<String, String?>,
        signatures: Map<String, String>
    ): Map<String, String>? = signatures
}
