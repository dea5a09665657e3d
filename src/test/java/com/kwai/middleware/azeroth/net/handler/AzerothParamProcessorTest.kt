/*
 * These tests check that the param processor puts common query parameters, headers, privacy
 * reporting and signatures on a real request, sent through OkHttp to a MockWebServer.
 * AzerothInterceptor plays the network layer. It appends the common query, passes the path and
 * query params to handlePrivacy, appends signature params computed from that request, and then
 * sets the common headers. Each test builds its processor through a helper that first initializes
 * the global SDK with the extractor and a privacy callback, and that callback records paths in a
 * list the tests read. Signatures are computed over a URL that already carries the common query.
 */
package com.kwai.middleware.azeroth.net.handler

import android.Manifest
import android.content.Context
import com.kwai.middleware.azeroth.ApiRequesterParams
import com.kwai.middleware.azeroth.Azeroth
import com.kwai.middleware.azeroth.Azeroth2
import com.kwai.middleware.azeroth.AzerothInitParams
import com.kwai.middleware.azeroth.utils.EncryptParamHandler
import com.kwai.middleware.leia.util.SignatureUtil
import com.middleware.security.MXSec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Drives the processor as the network layer does: an interceptor adds its query, signatures and headers. */
class AzerothInterceptor(private val processor: AzerothParamProcessor) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // One URL builder is kept for the whole method. The common query goes into it first, and
        // the signature params are appended to the same builder later, so the sent URL holds the
        // original query, then the common params, then the signatures.
        val url = chain.request().url().newBuilder()
        processor.getCommonQuery().forEach { (k, v) -> url.addQueryParameter(k, v) }
        val request = chain.request().newBuilder().url(url.build()).build()
        // queryParameter returns only the first value, so a name that repeats in the query
        // contributes one value to the map that handlePrivacy and processSignature both receive.
        val params = request.url().queryParameterNames().associateWith { request.url().queryParameter(it) }
        processor.handlePrivacy(request.url().encodedPath(), params)
        // params were taken before this step, so they hold no signature params. That lets the
        // first test rebuild the signed string by dropping the names that start with "__".
        processor.processSignature(request, params).forEach { (k, v) -> url.addQueryParameter(k, v) }
        val builder = request.newBuilder().url(url.build())
        // header() replaces any header of the same name instead of adding a second one.
        processor.getCommonHeaders().forEach { (k, v) -> builder.header(k, v) }
        return chain.proceed(builder.build())
    }
}

@RunWith(RobolectricTestRunner::class)
class AzerothParamProcessorTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * Collects each path passed to the privacy callback. JUnit creates a new test instance per
     * test, so every test starts with an empty list.
     */
    private val privacyPaths = mutableListOf<String>()

    /**
     * Fixed values that the assertions compare against. The constructor parameters let a test
     * blank deviceId or serviceToken, switch sig3 off or empty the security value.
     */
    private inner class Extractor(
        override val deviceId: String = "d1",
        override val serviceToken: String = "tok",
        private val sig3: Boolean = true,
        private val security: String = "sec"
    ) : AzerothParamExtractor {
        override val appContext: Context get() = app
        override val productName = "game"
        override val platform = "ANDROID_PHONE"
        override val appFullVersion = "1.2.3"
        override val appShortVersion = "1.2"
        override val globalId = "g1"
        override val userId = "u1"
        override val serviceId = "svc"
        override val latitude = 39.9
        override val longitude = 116.4
        override val phoneModel = "V2309A"
        override val channel = "vivo"
        override val language = "zh-cn"
        override val countryIso = "cn"
        override val systemVersion = "ANDROID_15"
        override val isSensitiveParamsEncrypted = true
        override fun enableSig3() = sig3
        override fun getSecurity() = security
    }

    /**
     * Every call reinitializes the global SDK with the given extractor, and the same extractor is
     * handed to the processor it returns.
     */
    private fun processor(extractor: Extractor = Extractor()): AzerothParamProcessor {
        Azeroth.get().init(app, AzerothInitParams(extractor, object : ApiRequesterParams {
            override fun handlePrivacy(path: String, urlParams: Map<String?, String?>) {
                privacyPaths += path
            }
        }))
        return AzerothParamProcessor(extractor)
    }

    /**
     * Queues one empty response, sends a GET for /rest/app/info?x=1 through a client with the
     * interceptor, closes the response and returns what the server received. takeRequest blocks
     * until the request arrives.
     */
    private fun send(processor: AzerothParamProcessor): RecordedRequest {
        server.enqueue(MockResponse())
        OkHttpClient.Builder().addInterceptor(AzerothInterceptor(processor)).build()
            .newCall(Request.Builder().url(server.url("/rest/app/info?x=1")).build()).execute().close()
        return server.takeRequest()
    }

    @After
    fun stop() = server.shutdown()

    @Test
    fun requestCarriesCommonParamsAndSignatures() {
        // The location grant comes before lat and lon are expected here. The test below has no
        // grant and expects no lat.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val request = send(processor().apply { setSubBiz("pay") })

        val url = request.requestUrl
        // lat and lon are expected as encryptWithFix of the coordinates' text, because the
        // extractor reports sensitive params as encrypted. os and net have no counterpart in the
        // extractor.
        mapOf("x" to "1", "kpn" to "game", "kpf" to "ANDROID_PHONE", "appver" to "1.2.3", "ver" to "1.2",
            "gid" to "g1", "did" to "d1", "userId" to "u1", "mod" to "V2309A", "os" to "android", "c" to "vivo",
            "language" to "zh-cn", "countryCode" to "cn", "sys" to "ANDROID_15", "subBiz" to "pay",
            "lat" to EncryptParamHandler.encryptWithFix("39.9"), "lon" to EncryptParamHandler.encryptWithFix("116.4"),
            "net" to "MOBILE"
        ).forEach { (k, v) -> assertEquals(k, v, url.queryParameter(k)) }
        assertEquals("zh-cn", request.getHeader("Accept-Language"))
        assertEquals("keep-alive", request.getHeader("Connection"))
        // The Cookie joins did from deviceId and svc_st from serviceToken with ';'.
        assertEquals("did=d1;svc_st=tok", request.getHeader("Cookie"))
        // Only presence is checked, because the request id differs from run to run.
        assertFalse(request.getHeader("X-REQUESTID").isNullOrEmpty())

        // the signatures cover the method, path and params that were sent
        val sent = url.queryParameterNames().filterNot { it.startsWith("__") }.associateWith { url.queryParameter(it) }
        // Rebuilds the string to sign from the method, the path and the sent params without the
        // "__" ones, with null as the last argument.
        val signed = SignatureUtil.createStringThatNeedToBeSigned("GET", "/rest/app/info", sent, null)
        assertEquals(MXSec.get().getMXWrapper().atlasSign("azeroth", Azeroth2.SDK_ID_SECURITY, 0, signed),
            url.queryParameter("__NS_sig3"))
        // Only the length of the client signature is checked: 32 characters.
        assertEquals(32, url.queryParameter("__clientSign")!!.length)
        // handlePrivacy ran once for the single request and received the encoded path without its
        // query.
        assertEquals(listOf("/rest/app/info"), privacyPaths)
    }

    @Test
    fun blockerMapsAreSentAndNoCookieIsAdded() {
        val processor = processor()
        // The header hook returns a fresh map, so every default header is dropped. The query hook
        // removes only did.
        processor.setParamBlocker(object : AzerothParamBlocker {
            override fun onGenerateCommonHeader(headers: Map<String, String>) = mapOf("X-Blocked" to "1")
            override fun onGenerateCommonQuery(query: Map<String, String>) = query - "did"
        })
        val request = send(processor)

        assertEquals("1", request.getHeader("X-Blocked"))
        // The blocker's header map is used as it stands: no Cookie is added afterwards, and a
        // dropped default such as Accept-Language stays out.
        assertNull(request.getHeader("Cookie"))
        assertNull(request.getHeader("Accept-Language"))
        assertNull(request.requestUrl.queryParameter("did"))
        assertEquals("game", request.requestUrl.queryParameter("kpn"))
    }

    @Test
    fun withoutLocationOrTokenTheQueryHasNoLatAndTheCookieOnlyDid() {
        val processor = processor(Extractor(serviceToken = ""))
        // No location permission is granted in this test, so the query has no lat.
        assertNull(processor.getCommonQuery()["lat"])
        // With an empty serviceToken the Cookie carries only the did part, with no svc_st and no
        // trailing ';'.
        assertEquals("did=d1", processor.getCommonHeaders()["Cookie"])
        // An empty deviceId makes getCommonQuery throw IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { processor(Extractor(deviceId = "")).getCommonQuery() }
    }

    @Test
    fun signaturesFollowSecurityAndSig3Switch() {
        val get = Request.Builder().url("http://localhost/a").build()
        // With sig3 off and an empty security value, processSignature adds no params at all.
        assertEquals(emptyMap<String, String>(),
            processor(Extractor(sig3 = false, security = "")).processSignature(get, mapOf("k" to "v")))

        // getSig3 is open, so a subclass can return an empty sig3. With sig3 enabled, that makes
        // processSignature throw IllegalStateException.
        val oldSecuritySdk = object : AzerothParamProcessor(Extractor()) {
            override fun getSig3(method: String, path: String, params: Map<String, String?>) = ""
        }
        assertThrows(IllegalStateException::class.java) { oldSecuritySdk.processSignature(get, mapOf("k" to "v")) }
    }
}
