/*
 * Plays one game mission in a WebView and turns the server's start and finish responses into
 * popups. initUI shows loading and requests start data. Both setup methods then set completedLevel
 * to level minus one and sort events by type order. They also record whether the mission finished
 * and store whether no event asks for an ad, then mark which events reset the game. Score reports
 * from the page arrive through WebViewGameDataListener, and reaching the current level's target
 * score starts loading the finish data.
 */
package me.ralronex.common.gui.fragments.game.player

import android.os.Bundle
import android.view.View
import android.webkit.WebView

import me.ralronex.common.R
import me.ralronex.common.network.models.GameEventDto
import me.ralronex.common.network.models.GameFinishResponseDto
import me.ralronex.common.network.models.GameStartResponseDto
import me.ralronex.common.util.preferences.Preferences

class GamePlayerFragment : GameBasePlayerFragment(), WebViewGameDataListener {

    companion object {
        const val TAG = "GAME_PLAYER"
        const val GAME_ID_KEY = "GAME_ID_KEY"
        const val EMPTY_PAGE_URL = "about:blank"

        /**
         * gameId is set on the instance, not in arguments, so after recreation it returns only
         * through the saved-instance bundle.
         */
        fun create(gameId: Int): GamePlayerFragment {
            val fragment = GamePlayerFragment()
            fragment.gameId = gameId
            return fragment
        }
    }

    override var gameId: Int = -1
    override val popup: GamePopup = GamePopup()
    override var gameListener: WebViewGameDataListener = this

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        super.initUI(view, savedInstanceState)
        setupLoadingState(true)
        loadGameStartData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(GAME_ID_KEY, gameId)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // -1 marks no saved id, and in that case gameId keeps its current value.
        savedInstanceState?.getInt(GAME_ID_KEY, -1)?.let {
            if (it != -1) {
                gameId = it
            }
        }
        // The id is restored before the base class's onActivityCreated runs.
        super.onActivityCreated(savedInstanceState)
    }

    override fun setupGameStartState(gameStartResponseDto: GameStartResponseDto) {
        game = gameStartResponseDto.mission
        // post defers initWebView until the WebView's message queue runs it.
        view!!.findViewById<WebView>(R.id.game_player_wv).post {
            initWebView()
        }
        // For example, level 3 gives completedLevel 2.
        gameStartResponseDto.mission.completedLevel = gameStartResponseDto.level - 1
        // Sorting by ordinal orders events, and so their popups, by the declaration order of Type.
        gameStartResponseDto.events = gameStartResponseDto.events.sortedBy { it.type.ordinal }
        gameActivity?.setGamePlayerLevelsToolbar(gameStartResponseDto.gamesCount)
        isMissionFinished = gameStartResponseDto.events.any {
            it.type == GameEventDto.Type.MISSION_FINISHED
        }
        Preferences.isUserWatchedGameAd.putBoolean(
            gameStartResponseDto.events.none { it.showAd }
        )
        // FAIL_LEVEL always resets the game, while PASS_LEVEL resets it only when the mission is
        // not finished. map changes and returns the same event objects.
        val events = gameStartResponseDto.events.map { dto ->
            dto.resetGameProcess = dto.type == GameEventDto.Type.FAIL_LEVEL ||
                    (dto.type == GameEventDto.Type.PASS_LEVEL && !isMissionFinished)
            dto
        }
        showPopupsByEvent(
            gameStartResponseDto.mission,
            events,
            true
        )
    }

    override fun setupGameFinishState(gameFinishResponseDto: GameFinishResponseDto) {
        gameFinishResponseDto.mission.completedLevel = gameFinishResponseDto.level - 1
        gameFinishResponseDto.events = gameFinishResponseDto.events.sortedBy { it.type.ordinal }
        isMissionFinished = gameFinishResponseDto.events.any {
            it.type == GameEventDto.Type.MISSION_FINISHED
        }
        Preferences.isUserWatchedGameAd.putBoolean(
            gameFinishResponseDto.events.none { it.showAd }
        )
        val events = gameFinishResponseDto.events.map { dto ->
            dto.resetGameProcess = dto.type == GameEventDto.Type.FAIL_LEVEL ||
                    (dto.type == GameEventDto.Type.PASS_LEVEL && !isMissionFinished)
            dto
        }
        showPopupsByEvent(
            gameFinishResponseDto.mission,
            events,
            false
        )
    }

    override fun onGameEnds(score: Int) {
        // Ends reported while not in play, or while a finish request is pending, are dropped, so
        // repeated reports send no duplicate requests.
        if (!isGameInPlay() || isFinishDataLoading) return
        doOnUi { loadGameFinishData(score.toDouble()) }
    }

    override fun onGameScoreChanges(score: Int) {
        doOnUi {
            // Score needed to finish the level currently being played
            val score2Finish = game?.config?.levels?.get(game?.completedLevel!!)!!.score.toInt()
            if (score >= score2Finish) {
                onGameEnds(score)
                gameActivity?.setGamePlayerFinishedToolbar()
            } else {
                gameActivity?.setGamePlayerToolbarScore(score)
            }
        }
    }
}
