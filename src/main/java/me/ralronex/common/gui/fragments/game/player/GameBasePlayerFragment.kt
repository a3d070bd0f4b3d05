/*
 * Hosts an HTML game in a web view and drives the server round-trips and popups around it;
 * subclasses supply the game id, popup, page listener and the handling of start and finish
 * responses. Start data is requested, passed through error checking and the loading state, then
 * handed to setupGameStartState; finish data takes the same path into setupGameFinishState.
 * showPopupsByEvent shows a list of events one popup at a time, advancing on each dismiss. A
 * button press either handles the current event at once or plays an ad, and
 * handleUnityStateChanges completes that event once the ad is watched or times out.
 */
package me.ralronex.common.gui.fragments.game.player

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import me.ralronex.common.R
import me.ralronex.common.gui.components.UnityAdStates
import me.ralronex.common.gui.fragments.game.BaseGameFragment
import me.ralronex.common.gui.fragments.game.gameIndexFileUriString
import me.ralronex.common.gui.fragments.game.gameResetFileInputStream
import me.ralronex.common.network.Network
import me.ralronex.common.network.gameFinish
import me.ralronex.common.network.gameStart
import me.ralronex.common.network.models.GameEventDto
import me.ralronex.common.network.models.GameEventDto.Type.*
import me.ralronex.common.network.models.GameFinishResponseDto
import me.ralronex.common.network.models.GameMissionDto
import me.ralronex.common.network.models.GameStartResponseDto
import me.ralronex.common.util.helpers.asFormattedString
import me.ralronex.common.util.helpers.checkError
import me.ralronex.common.util.helpers.isVisible
import me.ralronex.common.util.helpers.reportEventMetric
import me.ralronex.common.util.helpers.showIf
import me.ralronex.common.util.preferences.Preferences
import retrofit2.Response

/**
 * Each access searches the view tree again by id.
 */
private val View.game_player_wv get() = findViewById<WebView>(R.id.game_player_wv)
private val View.game_player_pb get() = findViewById<ProgressBar>(R.id.game_player_pb)

abstract class GameBasePlayerFragment : BaseGameFragment(R.layout.game_player) {

    // Mission data read by initWebView, restartGame and the level lookups; while it is null those
    // do nothing.
    protected var game: GameMissionDto? = null
    protected var webViewClient: GameWebViewClient? = null
    // When true, isGameInPlay returns false.
    protected var isMissionFinished = false
    // Set just before the finish request and cleared when its response arrives, whatever the
    // outcome.
    protected var isFinishDataLoading = false

    // Set by showPopupsByEvent and cleared after the last event's popup is dismissed.
    internal var showNextPopup: ((GameEventDto) -> Unit)? = null
    // The event whose popup was shown last; it is nulled once handled, so a later ad callback
    // cannot handle it twice.
    internal var currentGameEventDto: GameEventDto? = null
    // A reset runs the page's reset script and then requests fresh start data.
    internal var universalPopupBtnClick: (GameEventDto) -> Unit = {
        if (it.resetGameProcess) {
            restartGame()
            loadGameStartData()
        }

        if (it.type == GameEventDto.Type.START_LEVEL) {
            // Levels are numbered from 1, so level 2 reads index 1; a missing number leaves the
            // toolbar unchanged.
            val level = it.level?.let { levelNumber -> game?.config?.levels?.get(levelNumber - 1) }

            if (level != null) {
                gameActivity?.setGamePlayerScoreToolbar(level)
            }
        }

        currentGameEventDto = null
    }

    abstract var gameId: Int

    abstract val popup: GamePopup
    abstract val gameListener: WebViewGameDataListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fields such as the client survive configuration changes, which is why initWebView also
        // checks the page URL.
        retainInstance = true
    }

    override fun onDestroy() {
        popup.dismiss(false)
        gameActivity?.cancelGame(gameId)
        super.onDestroy()
    }

    // A skipped ad stores false, so the next button press shows an ad again; a watched or
    // timed-out ad stores true and finishes the pending event as if its button had been pressed.
    override fun handleUnityStateChanges(changedStates: List<UnityAdStates>) {
        super.handleUnityStateChanges(changedStates)

        changedStates.forEach {
            when (it) {
                UnityAdStates.AD_SKIPPED -> doOnUi {
                    Preferences.isUserWatchedGameAd.putBoolean(false)
                }
                UnityAdStates.AD_WATCHED, UnityAdStates.AD_WAITING_TIMEOUT -> doOnUi {
                    Preferences.isUserWatchedGameAd.putBoolean(true)

                    popup.dismiss()
                    currentGameEventDto?.let { universalPopupBtnClick.invoke(it) }
                }
                else -> {}
            }
        }
    }

    // True only with no popup showing, the mission unfinished, the web view visible and the
    // fragment resumed.
    fun isGameInPlay(): Boolean {
        return !(popup.isShowing || isMissionFinished) && requireView().game_player_wv.isVisible && isResumed
    }

    protected fun initWebView() {
        game?.run {
            // Later calls keep the existing client and loaded page; a new web view, as after
            // rotation, has loaded nothing and is set up again.
            if (webViewClient == null || requireView().game_player_wv.url == null) {
                // The client gets the blank start URL together with the game's index URI.
                val indexFileUriString = gameIndexFileUriString(this)
                webViewClient = GameWebViewClient("about:blank", indexFileUriString, gameListener)

                with(requireView().game_player_wv.settings) {
                    // JavaScript runs the game and the reset script; file access lets the view
                    // open file URLs.
                    javaScriptEnabled = true
                    allowFileAccess = true
                }

                requireView().game_player_wv.webViewClient = webViewClient

                requireView().game_player_wv.loadUrl("about:blank")
            }
        }
    }

    protected fun loadGameStartData() {
        trySendRequest {
            // The request runs in the first lambda and its response goes to the second.
            doAsyncAndThenUi({ Network.gameStart(gameId) }) { onGameStartDataLoaded(it) }
        }

    }

    protected fun loadGameFinishData(score: Double) {
        trySendRequest {
            isFinishDataLoading = true

            doAsyncAndThenUi({ Network.gameFinish(gameId, score) }) {
                onGameFinishDataLoaded(it, score)
            }
        }
    }

    internal fun onGameStartDataLoaded(response: Response<GameStartResponseDto>?) {
        // The retry lambda repeats the same request; on error the progress bar stays up and the
        // game stays hidden.
        val responseHasError = response.checkError(requireContext()) { loadGameStartData() }
        setupLoadingState(responseHasError)

        if (responseHasError) return

        response?.body()?.let { setupGameStartState(it) }
    }

    internal fun onGameFinishDataLoaded(response: Response<GameFinishResponseDto>?, score: Double) {
        // Cleared before the error check, so a retry sets it again.
        isFinishDataLoading = false
        val responseHasError = response.checkError(requireContext()) { loadGameFinishData(score) }
        setupLoadingState(responseHasError)

        if (responseHasError) return

        response?.body()?.let { setupGameFinishState(it) }

    }

    // Each popup's dismiss finds the dismissed event's position and shows the next one, so events
    // appear strictly in list order.
    protected fun showPopupsByEvent(
        game: GameMissionDto,
        events: List<GameEventDto>,
        fromStart: Boolean
    ) {
        showNextPopup = {
            val popupType = mapGameEventForPopupType(game, it, fromStart)

            // Returns true when the click is handled without showing an ad
            val onBtnPress: () -> Boolean = {
                val isSkipped = !it.showAd && Preferences.isUserWatchedGameAd.getBoolean()
                if (isSkipped) {
                    currentGameEventDto?.let { universalPopupBtnClick.invoke(it) }
                    true
                } else {
                    tryShowUnityVideoAction(false)
                    false
                }
            }

            popup
                .with(layoutInflater)
                .onBtnPress(onBtnPress)
                .onDismiss {
                    // With three events, dismissing the second gives index 2 and shows the third;
                    // dismissing the third gives 3 and ends the chain.
                    val index = events.indexOf(it) + 1

                    if (index < events.size && requireView().game_player_wv != null) {
                        showNextPopup?.invoke(events[index])
                    } else {
                        showNextPopup = null

                        // Only a chain ending on a finished mission leaves the screen.
                        if (it.type == GameEventDto.Type.MISSION_FINISHED) {
                            finishFragmentAction()
                        }
                    }
                }
                .onCancel(finishFragmentAction)
                .useType(popupType).showPopup()

            currentGameEventDto = it
        }

        events.firstOrNull()?.let {
            showNextPopup?.invoke(it)
        }
    }

    protected fun mapGameEventForPopupType(
        game: GameMissionDto,
        event: GameEventDto,
        fromStart: Boolean
    ): PopupType {
        val icon = game.icon
        val levels = game.config.levels
        // The count of completed levels is also the index of the next level; with three levels and
        // three completed, levels[2] is used.
        val completedLevel = game.completedLevel!!
        val level = if (completedLevel >= levels.size) levels.last() else levels[completedLevel]

        return when (event.type) {
            // The level shown is one past the completed count.
            START_LEVEL -> PopupStartLevel(
                icon,
                level.reward,
                event.showAd,
                R.string.game_popup_start_title.asFormattedString(level.score.toInt()),
                completedLevel + 1
            )
            PASS_LEVEL -> {
                reportEventMetric("Pass level")

                PopupPassLevel(
                    icon,
                    level.reward,
                    event.showAd,
                    R.string.game_popup_complete_title.asFormattedString(completedLevel + 1, levels.size)
                )
            }
            FAIL_LEVEL -> {
                reportEventMetric("Fail level")

                // The subtitle shows the percentage reached: a score of 45 against a target of 60
                // gives 75.
                PopupFailLevel(
                    icon,
                    level.reward,
                    event.showAd,
                    R.string.game_popup_restart_subtitle.asFormattedString(
                        (event.score!! / level.score * 100).toInt()
                    )
                )
            }
            FREQUENCY_REWARD -> PopupFrequencyReward(
                icon,
                event.reward!!,
                event.showAd,
                R.string.game_popup_frequency_complete_title.asFormattedString(event.gameCount!!)
            )
            // The last flag is true when the events did not come from the start data.
            MISSION_FINISHED -> PopupMissionFinished(
                icon,
                level.reward,
                event.showAd,
                R.string.game_popup_complete_title.asFormattedString(completedLevel + 1, levels.size),
                !fromStart
            )
        }
    }

    protected fun restartGame() {
        game?.run {
            val resetFileStream = gameResetFileInputStream(this)
            // The whole reset script is read, with the reader closed by use, and run in the loaded
            // page.
            val resetFileText = resetFileStream.bufferedReader().use { it.readText() }
            requireView().game_player_wv.evaluateJavascript(resetFileText, null)
        }
    }

    abstract fun setupGameStartState(gameStartResponseDto: GameStartResponseDto)

    abstract fun setupGameFinishState(gameFinishResponseDto: GameFinishResponseDto)

    // True shows the progress bar and hides the game; false does the reverse.
    protected fun setupLoadingState(loading: Boolean) {
        requireView().game_player_pb.showIf(loading)
        requireView().game_player_wv.showIf(!loading, true)
    }

    // Leaves through the activity's back handling.
    protected val finishFragmentAction: () -> Unit = { requireActivity().onBackPressed() }

    // When enabled, the threshold dialog stays up for 5000 ms before the ad plays; otherwise the
    // ad plays at once.
    protected val tryShowUnityVideoAction: (Boolean) -> Unit = { isEnabled ->
        if (isEnabled) {
            showAdThresholdDialog()

            Handler().postDelayed({
                dismissAdThresholdDialog()
                showUnityVideo()
            }, 5000L)
        } else {
            showUnityVideo()
        }
    }
}
