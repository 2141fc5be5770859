/*
 * Builds its screen in code from the intent extras: a title TextView above a WebView that takes
 * the remaining height, both coloured by a dark or light choice. The WebView is stored in
 * MainActivity.ipoWebView before the page loads, replacing any earlier one.
 */
package com.example.sbi_capital_securities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The IPO web page: a title bar and a WebView, which MainActivity's "loadUrl" drives afterwards
 * through MainActivity.ipoWebView. The page loads with GET, or with the params as a POST body.
 */
class IpoActivity : Activity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing url or params extra becomes empty, and empty params select the GET load below.
        val url = intent.getStringExtra("url") ?: ""
        val params = intent.getStringExtra("params") ?: ""
        val night = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        // When isAutoTheme is set, the system night mode decides. Otherwise only a currentTheme of
        // "dark" gives the dark colours.
        val dark = if (intent.getBooleanExtra("isAutoTheme", false)) night else intent.getStringExtra("currentTheme") == "dark"

        val title = TextView(this)
        title.text = intent.getStringExtra("title")
        title.textSize = 18f
        title.setPadding(32, 24, 32, 24)
        title.setTextColor(if (dark) Color.WHITE else Color.BLACK)

        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        MainActivity.ipoWebView = webView

        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(if (dark) Color.parseColor("#1C1D28") else Color.WHITE)
        root.addView(title)
        // Height 0 with weight 1 gives the WebView all the height left under the title.
        root.addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)

        if (params.isEmpty()) {
            webView.loadUrl(url)
        } else {
            // The params text is sent as UTF-8 bytes, the default of toByteArray.
            webView.postUrl(url, params.toByteArray())
        }
    }
}
