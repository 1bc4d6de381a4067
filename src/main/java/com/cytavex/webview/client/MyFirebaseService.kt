/*
 * When Firebase issues a new messaging token, the service compares it with the copy kept in
 * private preferences. If the token differs, it stores it and posts it on a background thread to
 * an API host made by prefixing "api." to a fixed URL's host. The request sends the URL-encoded
 * token as a form body, with a hex HMAC-SHA1 signature of that same string in a header. Failures
 * are only logged, and the token is saved before sending, so a failed post is not repeated for
 * that token.
 */
package com.cytavex.webview.client

import android.content.Context
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class MyFirebaseService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d("FCM_TOKEN", "onNewToken")

        sendTokenToServer(token)
    }

    // 將新的 FCM Token 發送到後端，並驗證是否需要更新
    fun sendTokenToServer(token: String) {
        Log.d("FCM", "準備送 token 到後端")

        val prefs = getSharedPreferences("fcm", Context.MODE_PRIVATE)

        // 如果新的 token 與已存儲的相同，則不發送
        val savedToken = prefs.getString("token", null)
        // On first run savedToken is null, so any token passes this check.
        if (token == savedToken) {
            Log.d("FCM", "token 沒變，不送")
            return
        }

        // 儲存新的 token
        prefs.edit().putString("token", token).apply()

        // 在新的執行緒中執行網路請求
        Thread {
            try {
                // 獲取應用網址，並構建 API URL
                val url = URL("https://app.example")
                val domain = url.host
                val apiUrl = "https://api.$domain/api/fcm-tokens"
                val requestUrl = URL(apiUrl)
                Log.d("AASSDD", "domain: $domain")
                Log.d("AASSDD", "apiUrl: $apiUrl")
                Log.d("AASSDD", "url: $requestUrl")

                // 使用 HmacSHA1 簽名請求參數
                val conn = requestUrl.openConnection() as HttpURLConnection
                // This is built exactly like the body written below, so the signature covers the
                // same string that is sent.
                val xSuperParam = "token=${URLEncoder.encode(token, "UTF-8")}"
                val xSuperSign = hmacSHA1(
                    xSuperParam,
                    "YOUR_HMAC_SECRET_KEY"
                )
                conn.setRequestProperty(
                    "X-Super-Platform-Signature",
                    xSuperSign
                )
                conn.requestMethod = "POST"
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                conn.doOutput = true
                val data = "token=${URLEncoder.encode(token, "UTF-8")}"
                conn.outputStream.use { it.write(data.toByteArray()) }

                // 獲取 API 響應
                val responseCode = conn.responseCode
                conn.disconnect()
                Log.d("FCM", "打API響應")
                Log.d("FCM", "API response: $responseCode")
            } catch (e: Exception) {
                Log.e("FCM", "送 token 失敗", e)
            }
        }.start()
    }

    // 使用 HmacSHA1 計算簽名，回傳十六進位字串
    fun hmacSHA1(data: String, key: String): String {
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(key.toByteArray(), "HmacSHA1"))
        // Each byte becomes two lowercase hex digits, so the 20-byte SHA-1 digest yields 40
        // characters.
        return mac.doFinal(data.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
