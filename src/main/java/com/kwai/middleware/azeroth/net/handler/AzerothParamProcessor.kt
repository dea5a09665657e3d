/*
 * Builds the common cookies, headers, query parameters, POST parameters and signature fields that
 * LeiaParamProcessor attaches to requests. Each getter fills an insertion-ordered map from the
 * extractor. An optional AzerothParamBlocker, set through setParamBlocker, then gets the final
 * word by returning a replacement map. getCommonHeaders folds the cookie map into a Cookie header
 * only when no blocker is set. processSignature adds __clientSign and, when the extractor enables
 * it, __NS_sig3, which MXSec computes over a canonical string of the method, path and params.
 */
package com.kwai.middleware.azeroth.net.handler

import android.Manifest
import android.os.SystemClock
import com.kwai.middleware.azeroth.Azeroth
import com.kwai.middleware.azeroth.Azeroth2
import com.kwai.middleware.azeroth.utils.EncryptParamHandler
import com.kwai.middleware.leia.handler.LeiaParamProcessor
import com.kwai.middleware.leia.util.SignatureUtil
import com.kwai.middleware.skywalker.ext.getNetworkType
import com.kwai.middleware.skywalker.ext.hasPermission
import com.middleware.security.MXSec
import okhttp3.Request

@Suppress("unused")
open class AzerothParamProcessor(azerothExtractor: AzerothParamExtractor) : LeiaParamProcessor(azerothExtractor) {

    /**
     * When non-null, every common-parameter getter returns what this blocker makes of the built
     * map instead of the map itself.
     */
    protected var commonParamBlocker: AzerothParamBlocker? = null

    /**
     * Sent as the "subBiz" query parameter only after setSubBiz has been called; until then the
     * key is absent.
     */
    private var subBiz: String? = null

    /**
     * Keeps the concrete AzerothParamExtractor type so that isSensitiveParamsEncrypted and
     * enableSig3 can be reached.
     */
    private val azerothExtractor: AzerothParamExtractor = azerothExtractor

    fun setSubBiz(subBiz: String) {
        this.subBiz = subBiz
    }

    protected fun getSubBiz(): String? = subBiz

    fun setParamBlocker(blocker: AzerothParamBlocker) {
        commonParamBlocker = blocker
    }

    override fun getCommonCookie(): Map<String, String> {
        val cookieMap = LinkedHashMap<String, String>()
        val serviceToken = extractor.serviceToken
        val serviceId = extractor.serviceId
        cookieMap.put("did", extractor.deviceId)
        // The service-token cookie is added only when both the token and the id are non-empty. Its
        // key is the serviceId plus "_st", so serviceId "api" gives the key "api_st".
        if (serviceToken.isNotEmpty() && serviceId.isNotEmpty()) {
            cookieMap.put("%s_st".format(serviceId), serviceToken)
        }
        return commonParamBlocker?.onGenerateCommonCookie(cookieMap) ?: cookieMap
    }

    override fun getCommonHeaders(): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        map["Accept-Language"] = extractor.language
        // The time is in milliseconds since boot, so each call gets a new value.
        map["X-REQUESTID"] = SystemClock.elapsedRealtime().toString()
        map["Connection"] = "keep-alive"
        // With a blocker, the method returns here, so no Cookie header is added and the blocker
        // sees only these three headers.
        commonParamBlocker?.let {
            return it.onGenerateCommonHeader(map)
        }
        // An empty cookie map becomes "", so no Cookie header is set.
        val cookieString = toCookieString(getCommonCookie())
        if (!cookieString.isNullOrEmpty()) {
            map["Cookie"] = cookieString
        }
        return map
    }

    override fun getCommonQuery(): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        map["kpn"] = extractor.productName
        map["kpf"] = extractor.platform
        map["appver"] = extractor.appFullVersion
        map["ver"] = extractor.appShortVersion
        map["gid"] = extractor.globalId
        // An empty device id throws IllegalArgumentException and fails the whole query build.
        map["did"] = extractor.deviceId.takeIf { it.isNotEmpty() }
                ?: throw IllegalArgumentException("The device id cannot be null or empty.")
        map["userId"] = extractor.userId
        // lat and lon are sent only when fine-location permission is granted; otherwise both keys
        // are left out.
        if (hasPermission(
                com.kwai.middleware.azeroth.Azeroth2.getAppContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {

            var lat = "${extractor.latitude}"
            var lon = "${extractor.longitude}"
            // Coordinates are stringified first and then encrypted with encryptWithFix only when
            // the extractor asks for sensitive params to be encrypted.
            if (azerothExtractor.isSensitiveParamsEncrypted) {
                lat = EncryptParamHandler.encryptWithFix(lat)
                lon = EncryptParamHandler.encryptWithFix(lon)
            }

            map["lat"] = lat
            map["lon"] = lon
        }

        map["mod"] = extractor.phoneModel
        map["net"] = getNetworkType(extractor.appContext)
        map["os"] = "android"
        map["c"] = extractor.channel
        map["language"] = extractor.language
        map["countryCode"] = extractor.countryIso
        map["sys"] = extractor.systemVersion
        subBiz?.let {
            map["subBiz"] = it
        }

        return commonParamBlocker?.onGenerateCommonQuery(map) ?: map
    }

    override fun getCommonPostParam(): Map<String, String> {
        // Starts from the parent's POST params, so a blocker sees and can replace the inherited
        // set.
        val map = super.getCommonPostParam()
        return commonParamBlocker?.onGenerateCommonPost(map) ?: map
    }

    override fun processSignature(
        request: Request,
        params: Map<String, String?>
    ): Map<String, String> {
        // 签名
        val signatureParams = LinkedHashMap<String, String>()
        // The security value comes from Azeroth2's global param extractor, not this instance's
        // extractor. An empty signature means __clientSign is omitted.
        val sig = getSig(
            request,
            params,
            Azeroth2.getParamExtractor().getSecurity()
        )
        if (sig.isNotEmpty()) {
            signatureParams["__clientSign"] = sig
        }
        if (azerothExtractor.enableSig3()) {
            val sig3 = getSig3(request, params)
            // When sig3 is enabled, an empty sig3 throws IllegalStateException instead of sending
            // the request without it.
            if (sig3.isEmpty()) {
                throw IllegalStateException("麻烦联系安全组李华，升级或者接入KWSecuritySDK:3.9.1.4 + 版本，以便完成__NS_sig3的计算流程")
            }
            signatureParams["__NS_sig3"] = sig3
        }
        // The blocker receives the request, the raw params and the computed signature map, and may
        // replace the map.
        return commonParamBlocker?.onProcessSignature(request, params, signatureParams) ?: signatureParams
    }

    open fun getSig3(request: Request, params: Map<String, String?>): String {
        val method = request.method()
        // Uses the percent-encoded path, so the signed path matches the URL as it is sent.
        val encodedPath = request.url().encodedPath()
        return getSig3(method, encodedPath, params)
    }

    open fun getSig3(
        method: String,
        path: String,
        params: Map<String, String?>
    ): String {
        // Builds the canonical string from the method, path and params, passing null as the fourth
        // argument.
        val signatureStr = SignatureUtil.createStringThatNeedToBeSigned(
            method,
            path,
            params,
            null
        )
        return MXSec.get().getMXWrapper().atlasSign(
            "azeroth",
            Azeroth2.SDK_ID_SECURITY,
            0,
            signatureStr
        )
    }

    protected fun toCookieString(cookieMap: Map<String, String>): String {
        // The early return avoids deleteCharAt on an empty builder, which would throw.
        if (cookieMap.isEmpty()) {
            return ""
        }
        val cookieString = StringBuilder()
        // Pairs are joined as key=value; with the last ';' removed, so {did=abc, api_st=xyz} gives
        // "did=abc;api_st=xyz".
        for (entry in cookieMap.entries) {
            cookieString.append(entry.key).append('=').append(entry.value).append(";")
        }

        cookieString.deleteCharAt(cookieString.length - 1)
        return cookieString.toString()
    }

    override fun handlePrivacy(path: String, urlParams: Map<String?, String?>) {
        // Privacy handling is delegated to the apiRequesterParams in Azeroth's init params.
        Azeroth.get().initParams.apiRequesterParams.handlePrivacy(path, urlParams)
    }
}
