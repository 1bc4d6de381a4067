/*
 * Tests AppUpdateChecker's version parsing and comparison, its download address building, and its
 * fetching of version.json. The fetch tests run against one backend process that is started before
 * the first test and closed after the last. The serve helper writes the file that the backend
 * returns for a GET of that name.
 */
package com.cytavex.webview.client

import java.io.File
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.BeforeClass
import org.junit.Test

class AppUpdateCheckerTest {
    companion object {
        lateinit var backend: Backend

        @BeforeClass @JvmStatic fun start() { backend = Backend() }

        @AfterClass @JvmStatic fun stop() = backend.close()
    }

    private fun serve(body: String) = File(backend.files, "version.json").writeText(body)

    @Test
    fun versionsAreTwelveDigitsAndOnlyStrictlyNewerCounts() {
        // Leading zeros are accepted, but eleven digits are refused, and so is a plus sign that
        // brings the string to twelve characters, so only twelve digit characters pass.
        assertEquals(123L, AppUpdateChecker.parseVersion("000000000123"))
        assertNull(AppUpdateChecker.parseVersion("12345678901"))
        assertNull(AppUpdateChecker.parseVersion("+12345678901"))
        // Only a candidate strictly greater than the current version is returned; an equal version
        // gives null, and a malformed current version gives null even when the candidate is valid.
        assertEquals(202612120001L, AppUpdateChecker.newerVersion("202612120000", "202612120001"))
        assertNull(AppUpdateChecker.newerVersion("202612120000", "202612120000"))
        assertNull(AppUpdateChecker.newerVersion("2026", "202612120001"))
    }

    @Test
    fun downloadUrlTakesALowercaseSiteAndATwelveDigitVersion() {
        assertEquals("https://updates.example/dk/app202612120000.apk", AppUpdateChecker.downloadUrl("dk", 202612120000))
        // 123, which parseVersion would yield for "000000000123", is still refused here, as is an
        // uppercase site.
        assertThrows(IllegalArgumentException::class.java) { AppUpdateChecker.downloadUrl("DK", 202612120000) }
        assertThrows(IllegalArgumentException::class.java) { AppUpdateChecker.downloadUrl("dk", 123) }
    }

    @Test
    fun fetchNewerVersionReadsTheServedVersion() {
        serve("""{"version": "202612120001"}""")
        assertEquals(202612120001L, AppUpdateChecker.fetchNewerVersion("202612120000"))
        assertNull(AppUpdateChecker.fetchNewerVersion("202612120001"))
        // A blank version string of 4096 spaces makes the fetch throw rather than return null,
        // while a missing file, answered with a bodiless 404, gives null.
        serve("""{"version": "${" ".repeat(4096)}"}""")
        assertThrows(IllegalArgumentException::class.java) { AppUpdateChecker.fetchNewerVersion("202612120000") }
        File(backend.files, "version.json").delete()
        assertNull(AppUpdateChecker.fetchNewerVersion("202612120000"))
    }
}
