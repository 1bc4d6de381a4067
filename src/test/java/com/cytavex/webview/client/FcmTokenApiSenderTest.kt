/*
 * Robolectric tests of FcmTokenApiSender.sendTokenToServer against live backend processes. They
 * check the status codes, the thread the callback runs on, that a token and userId pair is not
 * sent again, and which bodies the backend records.
 */
package com.cytavex.webview.client

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FcmTokenApiSenderTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Each send call adds one entry, true when its callback ran on the main looper.
     */
    private val onMainThread = mutableListOf<Boolean>()

    /** Sends, and runs the main looper until the callback has answered. */
    private fun send(token: String, userId: String): FcmSendResult {
        var result: FcmSendResult? = null
        FcmTokenApiSender.sendTokenToServer(context, token, userId) {
            onMainThread += Looper.myLooper() == Looper.getMainLooper()
            result = it
        }
        // Callbacks posted to the main looper run only when the test idles it, so the loop polls
        // for up to ten seconds and idles the looper each round; with no answer by then, result!!
        // throws.
        val deadline = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result!!
    }

    @Test
    fun pairIsSentOnceAndNotTwiceAtATime() = Backend().use { backend ->
        var inFlight: FcmSendResult? = null
        // This send is not awaited. The identical call below, made while it is still in flight,
        // must answer before returning, or inFlight!! throws.
        FcmTokenApiSender.sendTokenToServer(context, "t", "u1") {}
        FcmTokenApiSender.sendTokenToServer(context, "t", "u1") {
            inFlight = it
        }
        assertFalse(inFlight!!.success)

        // The same token with another userId is sent and accepted.
        assertEquals(FcmSendResult(true, 200), send("t", "u2"))
        assertEquals(listOf(true), onMainThread)
        // Repeating the pair after it succeeded answers success with no response code and with
        // this detail.
        assertEquals(FcmSendResult(true, detail = "Token 與 userId 沒變，未重複發送"), send("t", "u2"))
        // The comparison uses a set because the two sends may be recorded in either order.
        // records(2) waits until the unawaited u1 send has arrived.
        assertEquals(
            setOf("api.platform.example token=t&user_id=u1", "api.platform.example token=t&user_id=u2"),
            backend.records(2).toSet()
        )
    }

    @Test
    fun refusedOrFailedSendIsNotStored() {
        // Overrides the key for api.platform.example, which the test expects to fail the signature
        // check. Both sends then get 403, so a refused pair is not treated as already sent.
        Backend("key.api.platform.example=another").use { backend ->
            assertEquals(FcmSendResult(false, 403), send("t", "u"))
            assertEquals(FcmSendResult(false, 403), send("t", "u"))
            assertEquals(emptyList<String>(), backend.records())
        }
        // The backend is closed by now, so the request fails with no response code but with a
        // detail.
        val failed = send("t", "u")
        assertEquals(false to null, failed.success to failed.responseCode)
        assertNotNull(failed.detail)
    }
}
