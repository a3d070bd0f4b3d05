/*
 * Callbacks for a game's changing score and its final score.
 */
package me.ralronex.common.gui.fragments.game.player

interface WebViewGameDataListener {
    fun onGameEnds(score: Int)
    fun onGameScoreChanges(score: Int)
}
