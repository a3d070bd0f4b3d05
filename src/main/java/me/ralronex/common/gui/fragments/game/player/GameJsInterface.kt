/*
 * Exposes changeScore to page JavaScript. It parses the score text with toInt, which throws on
 * non-integer text, and reports it to the listener as either a final or an interim score.
 */
package me.ralronex.common.gui.fragments.game.player

import android.webkit.JavascriptInterface

class GameJsInterface(private val listener: WebViewGameDataListener) {

    @JavascriptInterface
    fun changeScore(score: String, finish: Boolean) {
        if (finish) {
            listener.onGameEnds(score.toInt())
        } else {
            listener.onGameScoreChanges(score.toInt())
        }
    }
}
