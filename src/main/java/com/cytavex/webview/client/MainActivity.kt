/*
 * Hosts a single WebView that runs JavaScript and keeps link navigation inside the view through a
 * plain WebViewClient. It opens BuildConfig.BASE_URL when created and reloads that address
 * whenever the home button is tapped.
 */
package com.cytavex.webview.client

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val webView = findViewById<WebView>(R.id.myWebView)!!
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.loadUrl(BuildConfig.BASE_URL)

        findViewById<View>(R.id.fabHome)!!.setOnClickListener {
            webView.loadUrl(BuildConfig.BASE_URL)
        }
    }
}
