/*
 * Once startUrl finishes loading, switches the WebView to gameUrl and exposes a GameJsInterface
 * built on the listener to page script as "AndroidFunction".
 */
package me.ralronex.common.gui.fragments.game.player

import android.webkit.WebView
import android.webkit.WebViewClient

class GameWebViewClient(
    val startUrl: String,
    val gameUrl: String,
    val listener: WebViewGameDataListener
) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (url == startUrl) {
            view?.loadUrl(gameUrl)
            view?.addJavascriptInterface(GameJsInterface(listener), "AndroidFunction")
        }
    }
}
