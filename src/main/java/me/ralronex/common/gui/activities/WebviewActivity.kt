/*
 * Shows a page named by the caller in a WebView, with the up button enabled on the action bar.
 * onCreate sets the layout, finds the view and applies initWebview's settings before it loads the
 * URL from the WEBVIEW_EXTRA_URL extra, so the page loads with those settings in force. A missing
 * or empty extra leaves the view blank. Back closes the screen instead of stepping back through
 * the page history.
 */
package me.ralronex.common.gui.activities

import android.os.Build
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import me.ralronex.common.R
import me.ralronex.common.gui.base.BaseActivity

class WebviewActivity : BaseActivity() {
    private lateinit var webView: WebView

    companion object {
        const val WEBVIEW_EXTRA_URL = "WEBVIEW_EXTRA_URL"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setContentView(R.layout.activity_webview)
        webView = findViewById(me.ralronex.tanks.R.id.root_wv)
        initWebview()
        val url: String? = intent.getStringExtra(WEBVIEW_EXTRA_URL)
        if (url != null && url.isNotEmpty()) webView.loadUrl(url)
    }

    private fun initWebview() {
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = false
        webView.settings.pluginState = WebSettings.PluginState.ON
        webView.settings.setSupportMultipleWindows(false)
        webView.settings.setSupportZoom(false)
        webView.settings.defaultTextEncodingName = "utf-8"
        webView.settings.domStorageEnabled = true
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
        webView.settings.pluginState = WebSettings.PluginState.ON
        webView.settings.allowFileAccess = false
        // 2048 × 4 sets the application cache cap to 8192 bytes.
        webView.settings.setAppCacheMaxSize(2048L * 4L)
        webView.settings.setAppCacheEnabled(true)
        webView.settings.useWideViewPort = false
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = WebChromeClient()
        webView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Mixed content mode is only set from Lollipop on, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
    }

    override fun onBackPressed() {
        finish()
    }
}
