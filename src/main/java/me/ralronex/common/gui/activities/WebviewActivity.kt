package me.ralronex.common.gui.activities

import android.os.Build
import android.os.Bundle
import android.view.View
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
        webView = findViewById<View>(me.ralronex.tanks.R.id.root_wv) as WebView
        initWebview()
        val url: String? = intent.getStringExtra(WEBVIEW_EXTRA_URL)
        if (url != null && url.isNotEmpty()) webView.loadUrl(url)
    }

    private fun initWebview() {
        webView.getSettings().setJavaScriptEnabled(true)
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false)
        webView.getSettings().setPluginState(WebSettings.PluginState.ON)
        webView.getSettings().setSupportMultipleWindows(false)
        webView.getSettings().setSupportZoom(false)
        webView.getSettings().setDefaultTextEncodingName("utf-8")
        webView.getSettings().setDomStorageEnabled(true)
        webView.setVerticalScrollBarEnabled(false)
        webView.setHorizontalScrollBarEnabled(false)
        webView.getSettings().setPluginState(WebSettings.PluginState.ON)
        webView.getSettings().setAllowFileAccess(false)
        webView.getSettings().setAppCacheMaxSize(2048L * 4L)
        webView.getSettings().setAppCacheEnabled(true)
        webView.getSettings().setUseWideViewPort(false)
        webView.setWebViewClient(WebViewClient())
        webView.setWebChromeClient(WebChromeClient())
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH)
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE)
        if (Build.VERSION.SDK_INT >= 21) webView.getSettings()
            .setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
    }

    override fun onBackPressed() {
        finish()
    }
}
