/*
 * Shows the app's help page in a web view with the action bar hidden, loading the same fixed
 * address each time the activity is created.
 */
package com.ixtara.chpincidents

import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

class WebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        supportActionBar?.hide()
        val webView = findViewById<WebView>(R.id.webview)
        webView.loadUrl("https://appmaker.example/app-help-california-traffic.html")
    }
}
