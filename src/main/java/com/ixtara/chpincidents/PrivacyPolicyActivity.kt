/*
 * Shows the privacy policy page in a web view with the action bar hidden, loading the same fixed
 * address each time the activity is created.
 */
package com.ixtara.chpincidents

import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

class PrivacyPolicyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        supportActionBar?.hide()
        val webView = findViewById<WebView>(R.id.webview)
        webView.loadUrl("https://appmaker.example/privacy-policy-no-ads.html")
    }
}
