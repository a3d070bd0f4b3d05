/*
 * Shows the mini-game hub screen: a header with the user's points, avatar, tournament timer and
 * jackpot, and a list of missions that still have levels left. initUI wires the click and refresh
 * listeners, installs the adapter in a progress state and requests the games settings. The
 * response goes to onGamesSettingsLoaded, which stops the refresh spinner, switches between the
 * progress bar and the content, and passes the body to setData, which fills the header and the
 * list. The last response is held in data and also written to GameData.gameSettings. Tapping a
 * mission opens it, reports a missing asset in debug builds, or downloads it first.
 */
package me.ralronex.common.gui.fragments.game.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import me.ralronex.common.R
import me.ralronex.common.config.AppConfig
import me.ralronex.common.gui.base.BaseRecyclerAdapter
import me.ralronex.common.gui.fragments.game.BaseGameFragment
import me.ralronex.common.gui.fragments.game.GameData
import me.ralronex.common.gui.fragments.game.canStartGame
import me.ralronex.common.gui.fragments.game.gamePointsCurrency
import me.ralronex.common.gui.fragments.game.gamePointsCurrencyStr
import me.ralronex.common.gui.fragments.game.generatePromoTimerText
import me.ralronex.common.gui.fragments.game.loadCircleImage
import me.ralronex.common.gui.fragments.game.loadGame
import me.ralronex.common.gui.fragments.game.useAssetGames
import me.ralronex.common.gui.util.dialogs.alert
import me.ralronex.common.gui.util.dialogs.setDismissClickListener
import me.ralronex.common.network.Network
import me.ralronex.common.network.gamesSettings
import me.ralronex.common.network.models.GameMissionDto
import me.ralronex.common.network.models.GamesSettingsResponseDto
import me.ralronex.common.util.fullCurrencyStr
import me.ralronex.common.util.getFromHtml
import me.ralronex.common.util.shortCurrencyStr
import me.ralronex.common.util.toast
import me.ralronex.common.util.helpers.asFormattedString
import me.ralronex.common.util.helpers.asString
import me.ralronex.common.util.helpers.asStringArray
import me.ralronex.common.util.helpers.checkError
import me.ralronex.common.util.helpers.reportEventMetric
import me.ralronex.common.util.helpers.setSpannedText
import me.ralronex.common.util.helpers.showIf
import retrofit2.Response

class GameMainFragment : BaseGameFragment(R.layout.game_main) {

    companion object {

        const val TAG = "GAME"

        /**
         * Creates the fragment through its public no-argument constructor.
         */
        fun create(): GameMainFragment = GameMainFragment()
    }

    /**
     * Assigned only in initUI. setupLoadingState and setupLoadedState both read it, so they must
     * not run before initUI.
     */
    private lateinit var adapter: GamesRVAdapter
    /**
     * Stays null until the first response whose body is non-null. loadGamesSettings uses this to
     * show the full loading state only when nothing has been loaded yet.
     */
    private var data: GamesSettingsResponseDto? = null

    // ----- initialization -----

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A retained instance keeps data across configuration changes. When the view is recreated,
        // the next loadGamesSettings sees data as non-null and redraws from it right away.
        retainInstance = true
    }

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        super.initUI(view, savedInstanceState)
        requireView().findViewById<ConstraintLayout>(R.id.game_main_info_cl).setOnClickListener {
            navigateToTop()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.game_main_swipe_refresh).setOnRefreshListener {
            loadGamesSettings()
        }
        requireView().findViewById<TextView>(R.id.game_main_info_leaderboard_tip_tv).setOnClickListener {
            reportEventMetric("Open game tip")
            alert {
                setCustomView(LayoutInflater.from(requireContext()).inflate(R.layout.game_tip, null, false))
                onShowDialog {
                    val replacement = asStringArray(R.array.game_main_tip_points_placeholders)
                    // Each tip string is formatted with the placeholder at the same index, so the
                    // placeholder array needs at least as many entries as the tips array.
                    // Numbering starts at 1, so the second tip becomes "<b>2.</b>\t…" before the
                    // joined text is parsed as HTML.
                    val tips = asStringArray(R.array.game_main_tip_points).mapIndexed { index, text ->
                        Pair(index + 1, String.format(text, replacement[index]))
                    }
                        .joinToString("") { "<b>${it.first}.</b>\t${it.second} \n\n" }
                        .getFromHtml()

                    val subText = asFormattedString(R.string.game_main_info_leaderboard_tip_text, fullCurrencyStr())
                    it.findViewById<TextView>(R.id.how_win_uc_txt).setSpannedText {
                        bold(true)
                        foreground(R.color.game_primary_text_color)
                    }.apply(subText)
                    it.findViewById<TextView>(R.id.tip_main_txt).text = tips

                    it.findViewById<Button>(R.id.game_tip_btn_ok).setDismissClickListener(it)
                    it.findViewById<ImageView>(R.id.game_tip_close_iv).setDismissClickListener(it)
                }
            }.show()
        }
        requireView().findViewById<TextView>(R.id.game_main_games_subtitle_tv).text = asFormattedString(R.string.game_main_games_subtitle_text, gamePointsCurrencyStr())

        requireView().findViewById<TextView>(R.id.game_main_info_leaderboard_tip_tv).setSpannedText {
            bold(true)
            link(true)
            foreground(R.color.game_primary_text_color)
        }.apply(asString(R.string.game_main_info_leaderboard_tip_text, fullCurrencyStr()))

        // Every row tap goes through startGame, which decides whether to open, report or download
        // the game.
        adapter = GamesRVAdapter { game -> startGame(game) }

        adapter.run {
            // Starting in PROGRESS tells setupLoadingState that the list has not been filled yet.
            setState(BaseRecyclerAdapter.AdapterState.PROGRESS)
            setCanRequest(true)
        }

        requireView().findViewById<RecyclerView>(R.id.game_main_games_rv).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.game_main_games_rv).layoutManager = LinearLayoutManager(requireContext())

        loadGamesSettings()
    }

    // ----- main -----

    private fun startGame(game: GameMissionDto) {
        reportEventMetric("Start mini game")
        // The debug branch with useAssetGames only shows a toast and never tries a download.
        if (canStartGame(game)) {
            navigateToGame(game)
        } else if (AppConfig.isDebug && useAssetGames) {
            toast("There is no game with id = ${game.id} in android assets!")
        } else {
            // The loading dialog is dismissed in the callback whatever the outcome. If
            // gameActivity is null, no dialog is shown or dismissed.
            gameActivity?.showLoadingDialog()
            loadGame(game) {
                gameActivity?.dismissLoadingDialog()
                if (it) {
                    // Calling startGame again checks canStartGame a second time, now with the
                    // downloaded game.
                    startGame(game)
                } else {
                    toast(R.string.game_main_cant_download_game_toast_text)
                }
            }
        }
    }

    // ----- loading -----

    private fun loadGamesSettings() {
        // On the first load (data null) the progress bar replaces the content. On a
        // pull-to-refresh with data already loaded, the content stays visible while the request
        // runs.
        setupLoadingState(data == null)
        trySendRequest {
            doAsyncAndThenUi({ Network.gamesSettings() }) {
                onGamesSettingsLoaded(it)
            }
        }
    }

    private fun setupLoadingState(loading: Boolean) {
        if (!loading) {
            // setupLoadedState sets the adapter to ITEMS. This branch therefore fills the screen
            // from cached data only once per adapter, for example right after a view is recreated
            // with a retained data.
            if (adapter.state == BaseRecyclerAdapter.AdapterState.PROGRESS) {
                data?.setupLoadedState()
            }
        }

        // The progress bar and the content views are always shown in opposite states.
        requireView().findViewById<ProgressBar>(R.id.game_main_pb).showIf(loading)
        listOf(
            requireView().findViewById<ImageView>(R.id.game_main_user_icon_iv),
            requireView().findViewById<LinearLayout>(R.id.game_main_points_ll),
            requireView().findViewById<ConstraintLayout>(R.id.game_main_info_cl),
            requireView().findViewById<TextView>(R.id.game_main_games_title_tv),
            requireView().findViewById<TextView>(R.id.game_main_games_subtitle_tv),
            requireView().findViewById<RecyclerView>(R.id.game_main_games_rv)
        ).showIf(!loading)
    }

    /**
     * Written as an extension so it can read the response's fields directly. It is called from
     * setData and from setupLoadingState. A mission whose completedLevel is null counts as 0
     * completed, and one with 3 levels and completedLevel 3 is left out.
     */
    private fun GamesSettingsResponseDto.setupLoadedState() {
        // Goes through Float to Int, which truncates: a balance of 12.7 is shown as 12.
        val balancePoints = user.secondaryBalanceInCurrency.toFloat().toInt()
        requireView().findViewById<TextView>(R.id.game_main_points_value_tv).text = "$balancePoints"
        requireView().findViewById<ImageView>(R.id.game_main_user_icon_iv).loadCircleImage(user.iconUrl)
        requireView().findViewById<TextView>(R.id.game_main_info_promo_timer_tv).text = tournament.timeToEndMs.generatePromoTimerText()
        requireView().findViewById<TextView>(R.id.game_main_info_reward_value_tv).text = tournament.jackpot.toInt().shortCurrencyStr()
        requireView().findViewById<TextView>(R.id.game_main_info_leaderboard_hint_tv).text = asFormattedString(R.string.game_main_info_leaderboard_hint_text, tournamentMinPoints.toInt().gamePointsCurrency())
        // only missions that still have levels left to complete
        val games = missions.filter { (it.completedLevel ?: 0) < it.config.levels.size }.toMutableList()
        adapter.run {
            setInRequest(false)
            // Items are cleared before new ones are added, so a refresh replaces the list instead
            // of adding to it.
            clearItems()
            setState(BaseRecyclerAdapter.AdapterState.ITEMS)
            addItems(games)
            // Requesting is turned off because the whole list arrives in one response.
            setCanRequest(false)
        }
    }

    // ----- response -----

    private fun setData(value: GamesSettingsResponseDto?) {
        data = value
        // A null value clears both references but leaves the views as they were.
        GameData.gameSettings = value

        value?.setupLoadedState()
    }

    private fun onGamesSettingsLoaded(response: Response<GamesSettingsResponseDto>?) {
        // The spinner is stopped before the error check, so it stops on success and on failure
        // alike.
        requireView().findViewById<SwipeRefreshLayout>(R.id.game_main_swipe_refresh)?.isRefreshing = false
        // loadGamesSettings is passed as the callback to checkError. On an error,
        // setupLoadingState(true) keeps the progress bar showing and the content hidden.
        val isError = response.checkError(requireContext()) { loadGamesSettings() }
        setupLoadingState(isError)
        if (isError) {
            return
        }
        // If the body is null, setData stores null and the screen is not redrawn.
        setData(response?.body())
    }
}
