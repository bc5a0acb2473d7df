/*
 * Shows the page named by the EXTRA_URL extra in a WebView with JavaScript on, and titles the
 * screen with the EXTRA_TITLE extra or empty text. A plain WebViewClient keeps link taps inside
 * this view instead of handing them to another app. Without a URL extra, the view stays blank.
 */
package com.renviro.app.ui.novel

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.renviro.browser.R
import com.renviro.novel.EngineHost

/** Shows a book site's page that asks a person to verify; Done closes it. */
class SourceVerifyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_source_verify)
        title = intent.getStringExtra(EngineHost.EXTRA_TITLE).orEmpty()
        findViewById<android.view.View>(R.id.source_verify_done).setOnClickListener { finish() }
        val web = findViewById<WebView>(R.id.source_verify_web)
        web.settings.javaScriptEnabled = true
        web.webViewClient = WebViewClient()
        intent.getStringExtra(EngineHost.EXTRA_URL)?.let { web.loadUrl(it) }
    }
}
