/*
 * Posts an FCM token and user id as a signed form body on a background thread and reports the
 * result on the main thread. The last pair sent successfully is stored in the "fcm" preferences so
 * unchanged pairs are skipped. An in-memory set stops concurrent sends of the same pair.
 */
package com.cytavex.webview.client

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object FcmTokenApiSender {
    /**
     * Pairs in flight; guarded by its own lock because the worker thread removes entries.
     */
    private val sendingKeys = mutableSetOf<String>()

    fun sendTokenToServer(
        context: Context,
        token: String,
        userId: String,
        onComplete: (FcmSendResult) -> Unit = {}
    ) {
        Log.d("FCM", "準備送 token 到後端，userId: $userId")

        val prefs = context.getSharedPreferences("fcm", Context.MODE_PRIVATE)
        val localKey = "$token:$userId"
        val sentKey = prefs.getString("sent_token_user_id", null)

        // This skip calls back at once on the caller's thread, not through the main looper.
        if (localKey == sentKey) {
            Log.d("FCM", "token 與 userId 沒變，不送")
            onComplete(FcmSendResult(success = true, detail = "Token 與 userId 沒變，未重複發送"))
            return
        }

        synchronized(sendingKeys) {
            if (!sendingKeys.add(localKey)) {
                Log.d("FCM", "token 與 userId 正在送出中，不重複送")
                onComplete(FcmSendResult(success = false, detail = "Token 正在送出中"))
                return
            }
        }

        Thread {
            var success = false
            var responseCode: Int? = null
            var errorDetail: String? = null

            try {
                val baseUrl = "https://platform.example"
                val apiHost = URL(baseUrl).host
                val apiUrl = "https://api.$apiHost/api/fcm-tokens"

                val conn = URL(apiUrl).openConnection() as HttpURLConnection

                val data = "token=${URLEncoder.encode(token, "UTF-8")}" +
                        "&user_id=${URLEncoder.encode(userId, "UTF-8")}"

                // The signature covers the exact body string written below, so both must come from
                // the same data.
                val signature = hmacSHA1(data, "YOUR_SIGNATURE_KEY")
                conn.setRequestProperty("X-Super-Platform-Signature", signature)

                conn.requestMethod = "POST"
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                conn.doOutput = true

                conn.outputStream.use { it.write(data.toByteArray()) }

                responseCode = conn.responseCode
                conn.disconnect()

                Log.d("FCM", "打API響應")
                Log.d("FCM", "API response: $responseCode")

                // Only a 2xx stores the pair; other codes give a failure with no detail, and a
                // later call retries.
                if (responseCode in 200..299) {
                    prefs.edit().putString("sent_token_user_id", localKey).apply()
                    success = true
                }
            } catch (e: Exception) {
                errorDetail = e.message ?: e.javaClass.simpleName
                Log.e("FCM", "送 token 失敗", e)
            } finally {
                // Done in finally so a thrown request still frees the pair.
                synchronized(sendingKeys) {
                    sendingKeys.remove(localKey)
                }

                val result = FcmSendResult(success, responseCode, errorDetail)
                Handler(Looper.getMainLooper()).post {
                    onComplete(result)
                }
            }
        }.start()
    }

    fun hmacSHA1(data: String, key: String): String {
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(key.toByteArray(), "HmacSHA1"))
        val result = mac.doFinal(data.toByteArray())
        // Two lowercase hex digits per byte give 40 characters for the 20-byte MAC.
        return result.joinToString("") { "%02x".format(it) }
    }
}
