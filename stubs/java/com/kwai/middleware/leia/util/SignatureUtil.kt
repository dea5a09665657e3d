// Stand-in for the Leia network library (not served by any registry): the canonical string a request
// signature is computed over.
package com.kwai.middleware.leia.util

object SignatureUtil {
    /** "METHOD&path&k1=v1&k2=v2[&salt]": params sorted by key, null values left out. */
    fun createStringThatNeedToBeSigned(
        method: String,
        path: String,
        params: Map<String, String?>,
        salt: String?
    ): String {
        val sorted = params.filterValues { it != null }.toSortedMap()
        val query = sorted.entries.joinToString("&") { "${it.key}=${it.value}" }
        return "$method&$path&$query" + (salt?.let { "&$it" } ?: "")
    }
}
