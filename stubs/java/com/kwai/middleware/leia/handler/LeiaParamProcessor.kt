// Stand-in for the Leia network library (not served by any registry): the base of the processors that
// build the common cookies, headers, query, post params and signatures of a request.
package com.kwai.middleware.leia.handler

import com.kwai.middleware.leia.util.SignatureUtil
import okhttp3.Request
import java.security.MessageDigest

open class LeiaParamProcessor(protected val extractor: LeiaParamExtractor) {

    open fun getCommonCookie(): Map<String, String> = emptyMap()

    open fun getCommonHeaders(): Map<String, String> = emptyMap()

    open fun getCommonQuery(): Map<String, String> = emptyMap()

    open fun getCommonPostParam(): Map<String, String> = LinkedHashMap()

    open fun processSignature(request: Request, params: Map<String, String?>): Map<String, String> = emptyMap()

    open fun handlePrivacy(path: String, urlParams: Map<String?, String?>) {
    }

    /** __clientSign: MD5 of the canonical string salted with the security value; "" without one. */
    protected fun getSig(request: Request, params: Map<String, String?>, security: String?): String {
        if (security.isNullOrEmpty()) {
            return ""
        }
        val content = SignatureUtil.createStringThatNeedToBeSigned(
            request.method(), request.url().encodedPath(), params, security)
        return MessageDigest.getInstance("MD5").digest(content.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}
