/*
 * Builds MainActivity under Robolectric and checks the WebView's last loaded URL. The page opens
 * on BASE_URL, and after another page has been loaded, clicking the home button loads BASE_URL
 * again.
 */
package com.cytavex.webview.client

import android.view.View
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsOnTheBaseUrlAndHomeGoesBackToIt() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(R.id.myWebView)!!
        assertEquals(BuildConfig.BASE_URL, shadowOf(webView).lastLoadedUrl)

        webView.loadUrl("https://portal.example/other")
        activity.findViewById<View>(R.id.fabHome)!!.performClick()
        assertEquals(BuildConfig.BASE_URL, shadowOf(webView).lastLoadedUrl)
    }
}
