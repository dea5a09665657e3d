package com.kwai.android.register

import android.content.Intent
import android.os.Looper
import com.kwai.android.pushlog.InternalEventLogger
import com.vivo.push.PushClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class RegisterManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun pushLogs() = ShadowLog.getLogsForTag("KwaiPushSDK").map { it.msg }
    private fun uploads() = pushLogs().count { it.startsWith("VIVO token uploaded") }
    private fun uploaded() = app.getSharedPreferences("kwai_push_token", 0).getString("VIVO", null)
    private fun internalEvents() = ShadowLog.getLogsForTag(InternalEventLogger.TAG).map { it.msg }

    // delivered because the app holds <package>.refreshToken.ALLOW_RECEIVED (manifest)
    private fun broadcastRefresh(ignoreRestrict: Boolean) {
        app.sendBroadcast(Intent("com.action.kwai.force.refreshToken.ACTION").putExtra("ignoreRestrict", ignoreRestrict))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Before
    fun vivoPhone() = ShadowBuild.setManufacturer("vivo")

    @Test
    fun vivoPhoneRegistersAndUploadsItsToken() {
        PushClient.setPhone(true, 0, "tokA")

        assertTrue(RegisterManager.start(app))
        assertTrue(pushLogs().contains("VIVO onStateChanged: 0 isSupport: true"))
        assertEquals("tokA", uploaded())
        assertEquals(emptyList<String>(), internalEvents())
    }

    @Test
    fun badStateIsAnInternalErrorAndOtherPhonesHaveNoChannel() {
        PushClient.setPhone(true, 102, "tokA")
        RegisterManager.start(app)
        assertTrue(internalEvents().any { it.startsWith("tag_error_vivo_sdk") && it.contains("state_code=102") })

        ShadowBuild.setManufacturer("OPPO")
        PushClient.setPhone(true, 0, "tokA")
        assertFalse(RegisterManager.start(app))
        assertNull(uploaded())
    }

    @Test
    fun broadcastUploadsANewTokenAndWithIgnoreRestrictTheSameAgain() {
        PushClient.setPhone(true, 0, "tokA")
        RegisterManager.start(app)

        broadcastRefresh(false)
        assertEquals(1, uploads())
        broadcastRefresh(true)
        assertEquals(2, uploads())

        PushClient.setPhone(true, 0, "tokB")
        broadcastRefresh(false)
        assertEquals("tokB", uploaded())
    }

    @Test
    fun blankTokenAndFailedQueryAreOnlyLoggedAsInfo() {
        PushClient.setPhone(true, 0, " ")
        RegisterManager.start(app)
        PushClient.setPhone(true, 0, null)
        broadcastRefresh(true)

        assertNull(uploaded())
        val infos = internalEvents().filter { it.startsWith("tag_info_refresh_token") }
        assertEquals(2, infos.size)
        assertTrue(infos[0].contains("token= ") && infos[1].contains("error=-1"))
    }
}
