/*
 * Robolectric tests of RegisterManager.start on a phone whose maker and push client state are
 * faked through ShadowBuild and PushClient.setPhone, with every SDK host aimed at a MockWebServer.
 * The tests check the form fields of each token upload, the push SDK's log lines and the events
 * logged under InternalEventLogger.TAG. MockWebServer answers requests in the order they were
 * enqueued, so each test queues its answers before starting.
 */
package com.kwai.android.register

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import com.kwai.android.pushlog.InternalEventLogger
import com.teltatra.sdk.allin.TestHosts
import com.teltatra.sdk.allin.core.AllinSDK
import com.vivo.push.PushClient
import okhttp3.HttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.TimeUnit

/** The push channel as the SDK starts it at app create, its token uploads going to a MockWebServer. */
@RunWith(RobolectricTestRunner::class)
class RegisterManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    private fun pushLogs() = ShadowLog.getLogsForTag("KwaiPushSDK").map { it.msg }
    private fun internalEvents() = ShadowLog.getLogsForTag(InternalEventLogger.TAG).map { it.msg }

    /** The next upload's form fields, once its answer has reached the main thread. */
    private fun nextUpload(): Map<String, String> {
        // Counts the answered-upload log lines before this request, so the wait below can spot the
        // one line this request adds.
        val answered = pushLogs().count { it.startsWith("VIVO token upload") }
        val request = server.takeRequest(2, TimeUnit.SECONDS)
        assertNotNull("no token upload", request)
        // Polls up to 200 times, idling the main looper and sleeping 10 ms, about 2 s in all,
        // until one more answer line is logged.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (pushLogs().count { it.startsWith("VIVO token upload") } > answered) break
            Thread.sleep(10)
        }
        assertEquals("POST /rest/push/token/upload", "${request!!.method} ${request.path}")
        // The body is URL-encoded form data, so it is parsed as the query of a throwaway URL; a
        // repeated field keeps its first value.
        val form = HttpUrl.get("http://x/?" + request.body.readUtf8())
        return form.queryParameterNames().associateWith { form.queryParameter(it)!! }
    }

    // delivered because the app holds <package>.refreshToken.ALLOW_RECEIVED (manifest)
    private fun broadcastRefresh(ignoreRestrict: Boolean) {
        app.sendBroadcast(Intent("com.action.kwai.force.refreshToken.ACTION").putExtra("ignoreRestrict", ignoreRestrict))
        // Idling runs the receiver now, so the broadcast has been handled before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun answer(status: Int) = server.enqueue(MockResponse().setBody("{\"status\":$status}"))

    @Before
    fun vivoPhone() {
        ShadowBuild.setManufacturer("vivo")
        // This ANDROID_ID is what the uploads send as device_id.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "android-1")
        AllinSDK.attachBaseContext(app, app)
        server.start()
        TestHosts.pointAllHostsAt(server.url("").toString().trimEnd('/'))
    }

    @After
    fun stopServer() = server.shutdown()

    @Test
    fun vivoPhoneRegistersAndUploadsItsToken() {
        PushClient.setPhone(true, 0, "tokA")
        answer(1)

        assertTrue(RegisterManager.start(app))
        assertTrue(pushLogs().contains("VIVO onStateChanged: 0 isSupport: true"))
        assertEquals(mapOf("app_id" to "sample_app", "device_id" to "android-1",
            "channel" to "VIVO", "token" to "tokA"), nextUpload())
        assertEquals(emptyList<String>(), internalEvents())
    }

    @Test
    fun badStateIsAnInternalErrorAndOtherPhonesHaveNoChannel() {
        PushClient.setPhone(true, 102, "tokA")
        RegisterManager.start(app)
        assertTrue(internalEvents().any { it.startsWith("tag_error_vivo_sdk") && it.contains("state_code=102") })

        // After the maker changes, start returns false even with a supported client, and nothing
        // reaches the server.
        ShadowBuild.setManufacturer("OPPO")
        PushClient.setPhone(true, 0, "tokA")
        assertFalse(RegisterManager.start(app))
        assertEquals(0, server.requestCount)
    }

    @Test
    fun aTokenCountsAsUploadedOnlyOnceTakenAndGoesAgainOnlyWhenNewOrForced() {
        PushClient.setPhone(true, 0, "tokA")
        // Answers are used in this order: HTTP 500, status 0, then status 1 three times; only
        // status 1 marks the token as taken, so the first three refreshes each send it.
        server.enqueue(MockResponse().setResponseCode(500))
        answer(0)
        repeat(3) { answer(1) }

        RegisterManager.start(app)
        nextUpload() // HTTP 500
        broadcastRefresh(false)
        nextUpload() // status 0
        broadcastRefresh(false)
        nextUpload() // taken
        broadcastRefresh(false)
        assertTrue(pushLogs().last().endsWith("upload skipped"))
        broadcastRefresh(true)
        assertEquals("tokA", nextUpload()["token"])

        PushClient.setPhone(true, 0, "tokB")
        broadcastRefresh(false)
        assertEquals("tokB", nextUpload()["token"])
        // Five requests: three up to acceptance, one forced and one for the new token.
        assertEquals(5, server.requestCount)
    }

    @Test
    fun blankTokenAndFailedQueryAreOnlyLoggedAsInfo() {
        PushClient.setPhone(true, 0, " ")
        RegisterManager.start(app)
        PushClient.setPhone(true, 0, null)
        broadcastRefresh(true)

        assertEquals(0, server.requestCount)
        val infos = internalEvents().filter { it.startsWith("tag_info_refresh_token") }
        assertEquals(2, infos.size)
        // The blank token is logged as it is, a space after token=; the null token logs error=-1
        // instead.
        assertTrue(infos[0].contains("token= ") && infos[1].contains("error=-1"))
    }
}
