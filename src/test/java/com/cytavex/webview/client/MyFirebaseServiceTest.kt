/*
 * Runs MyFirebaseService under Robolectric against a backend that records only bodies whose
 * signature matches its key. onNewToken must send each new token to api.app.example and save it
 * under "token" in the "fcm" preferences. A token equal to the saved one must be skipped.
 */
package com.cytavex.webview.client

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyFirebaseServiceTest {

    @Test
    fun newTokenIsSignedSentAndStoredOnce() = Backend().use { backend ->
        val service = Robolectric.buildService(MyFirebaseService::class.java).create().get()

        service.onNewToken("token-1")
        assertEquals(listOf("api.app.example token=token-1"), backend.records(1))
        val prefs = service.getSharedPreferences("fcm", Context.MODE_PRIVATE)
        assertEquals("token-1", prefs.getString("token", null))

        // The repeated token-1 must add no line, so only token-1 and token-2 are expected.
        service.onNewToken("token-1")
        service.onNewToken("token-2")
        assertEquals(
            listOf("api.app.example token=token-1", "api.app.example token=token-2"),
            backend.records(2)
        )
    }
}
