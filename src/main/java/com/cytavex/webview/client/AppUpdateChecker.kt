/*
 * Fetches a small JSON document and reports whether its version is newer than the caller's, where
 * versions are twelve-digit numeric strings. fetchNewerVersion reads a size-capped response and
 * hands its version field to newerVersion, which parses both sides with parseVersion; downloadUrl
 * builds an APK path for a site and version.
 */
package com.cytavex.webview.client

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

object AppUpdateChecker {
    private const val BASE_URL = "https://updates.example"

    fun parseVersion(value: String): Long? {
        // Requires exactly twelve digits, so the value always fits in a Long: "123456789012"
        // parses, "12345" gives null.
        if (!value.matches(Regex("[0-9]{12}"))) return null
        return value.toLongOrNull()
    }

    fun newerVersion(current: String, remote: String): Long? {
        val currentCode = parseVersion(current) ?: return null
        val remoteCode = parseVersion(remote) ?: return null
        // Null covers both an unchanged or older remote and unparseable input.
        return remoteCode.takeIf { it > currentCode }
    }

    fun downloadUrl(site: String, version: Long): String {
        require(site.matches(Regex("[a-z0-9]+")))
        // Going through toString means a version that prints with fewer than twelve digits, or as
        // negative, fails here.
        require(parseVersion(version.toString()) != null)
        return "$BASE_URL/$site/app$version.apk"
    }

    fun fetchNewerVersion(current: String): Long? {
        val connection = (URL("$BASE_URL/version.json")
            .openConnection() as HttpURLConnection)
        return try {
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.useCaches = false
            connection.instanceFollowRedirects = false
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("Cache-Control", "no-cache")
            // Redirects are disabled, so a 3xx also counts as no update.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return null
            val body = connection.inputStream.bufferedReader().use { reader ->
                // One char beyond the 4096 limit is read to detect an oversized response
                val buffer = CharArray(4097)
                var count = 0
                while (count < buffer.size) {
                    val read = reader.read(buffer, count, buffer.size - count)
                    if (read == -1) break
                    count += read
                }
                if (count > 4096) throw IllegalArgumentException("Version response too large")
                String(buffer, 0, count)
            }
            // A missing field becomes an empty string and so null; malformed JSON throws.
            newerVersion(current, JSONObject(body).opt("version")?.toString().orEmpty())
        } finally {
            connection.disconnect()
        }
    }
}
