/*
 * Shows a game leaderboard screen: a request fetches a GamesTopResponseDto, and a progress bar
 * stands in for the content until data arrives. Assigning the data property is what renders it,
 * through setupLoadedState, which fills the header views, refills the adapter and sets up the
 * bottom bar for the current user. The fragment instance is retained, so cached data and the
 * adapter outlive view recreation, and a recreated view can be redrawn from the cache while a
 * fresh request runs. A failed request keeps the content hidden and hands a retry to checkError.
 */
package me.ralronex.common.gui.fragments.game.top

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout


import me.ralronex.common.R
import me.ralronex.common.gui.base.BaseRecyclerAdapter
import me.ralronex.common.gui.fragments.game.BaseGameFragment
import me.ralronex.common.gui.fragments.game.GameData
import me.ralronex.common.gui.fragments.game.gamePointsCurrencyStr
import me.ralronex.common.gui.fragments.game.generatePromoTimerText
import me.ralronex.common.gui.fragments.game.loadCircleImage
import me.ralronex.common.network.Network
import me.ralronex.common.network.gamesTop
import me.ralronex.common.network.models.GameLeaderboardItem
import me.ralronex.common.network.models.GameLeaderboardUserData
import me.ralronex.common.network.models.GamesTopResponseDto
import me.ralronex.common.util.shortCurrencyStr
import me.ralronex.common.util.helpers.asFormattedString
import me.ralronex.common.util.helpers.checkError
import me.ralronex.common.util.helpers.setSpannedText
import me.ralronex.common.util.helpers.showIf

import retrofit2.Response

/**
 * Each accessor looks the view up again on every read and goes through requireView, so reading any
 * of them before the view exists or after it is destroyed throws IllegalStateException.
 */
private val GameTopFragment.game_top_swipe_refresh get() = requireView().findViewById<SwipeRefreshLayout>(R.id.game_top_swipe_refresh)
private val GameTopFragment.game_top_game_rv get() = requireView().findViewById<RecyclerView>(R.id.game_top_game_rv)
private val GameTopFragment.game_top_pb get() = requireView().findViewById<ProgressBar>(R.id.game_top_pb)
private val GameTopFragment.game_top_user_icon_iv get() = requireView().findViewById<ImageView>(R.id.game_top_user_icon_iv)
private val GameTopFragment.game_top_points_ll get() = requireView().findViewById<LinearLayout>(R.id.game_top_points_ll)
private val GameTopFragment.game_top_info_promo_timer_tv get() = requireView().findViewById<TextView>(R.id.game_top_info_promo_timer_tv)
private val GameTopFragment.game_top_info_cl get() = requireView().findViewById<ConstraintLayout>(R.id.game_top_info_cl)
private val GameTopFragment.game_top_players_hint_tv get() = requireView().findViewById<TextView>(R.id.game_top_players_hint_tv)
private val GameTopFragment.game_top_reward_hint_tv get() = requireView().findViewById<TextView>(R.id.game_top_reward_hint_tv)
private val GameTopFragment.game_top_points_value_tv get() = requireView().findViewById<TextView>(R.id.game_top_points_value_tv)
private val GameTopFragment.game_top_info_reward_value_tv get() = requireView().findViewById<TextView>(R.id.game_top_info_reward_value_tv)
private val GameTopFragment.bottom_user_toolbar get() = requireView().findViewById<ConstraintLayout>(R.id.bottom_user_toolbar)
private val GameTopFragment.game_main_user_icon_iv get() = requireView().findViewById<ImageView>(R.id.game_main_user_icon_iv)
private val GameTopFragment.user_scope_txt get() = requireView().findViewById<TextView>(R.id.user_scope_txt)
private val GameTopFragment.game_top_decoration_iv_327 get() = requireView().findViewById<ImageView>(R.id.game_top_decoration_iv_327)
private val GameTopFragment.game_top_decoration_iv_328 get() = requireView().findViewById<ImageView>(R.id.game_top_decoration_iv_328)
private val GameTopFragment.game_top_decoration_iv_329 get() = requireView().findViewById<ImageView>(R.id.game_top_decoration_iv_329)
private val GameTopFragment.game_top_decoration_iv_330 get() = requireView().findViewById<ImageView>(R.id.game_top_decoration_iv_330)
private val GameTopFragment.game_top_decoration_iv_331 get() = requireView().findViewById<ImageView>(R.id.game_top_decoration_iv_331)
private val GameTopFragment.game_top_decoration_iv_332 get() = requireView().findViewById<ImageView>(R.id.game_top_decoration_iv_332)
private val GameTopFragment.game_top_decoration_iv_333 get() = requireView().findViewById<ImageView>(R.id.game_top_decoration_iv_333)

class GameTopFragment : BaseGameFragment(R.layout.game_top) {
    companion object {
        const val TAG = "GAME_TOP"

        fun create(): GameTopFragment = GameTopFragment()
    }

    // A non-null value is rendered as soon as it is assigned; null renders nothing, so a
    // successful response with an empty body clears the cache but leaves the views as they were.
    private var data: GamesTopResponseDto? = null
        set(value) {
            field = value
            value?.let { setupLoadedState(it) }
        }
    // One adapter per fragment instance; with the instance retained, initUI attaches this same
    // adapter to each new view.
    private val adapter = GamesTopRVAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, and so data and adapter, across configuration changes instead of
        // creating a new fragment.
        retainInstance = true
    }

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        super.initUI(view, savedInstanceState)

        game_top_swipe_refresh.setOnRefreshListener { loadGamesTop() }

        // Starts in PROGRESS so setupLoadingState can tell that cached data has not yet been drawn
        // into the list.
        adapter.state = BaseRecyclerAdapter.AdapterState.PROGRESS
        adapter.canRequest = true
        game_top_game_rv.adapter = adapter
        game_top_game_rv.layoutManager = LinearLayoutManager(requireContext())

        // On a recreated view this shows the bottom bar from cached data before loadGamesTop runs;
        // on first creation data is null and the bar stays hidden.
        setBottomUserLayout(data?.leaderboard?.userData)

        loadGamesTop()
    }

    private fun loadGamesTop() {
        // The progress bar covers only the first load; when data is cached, the content stays
        // visible during the refresh.
        setupLoadingState(data == null)
        // The network call is the first lambda, and onGamesTopLoaded receives its Response.
        trySendRequest {
            doAsyncAndThenUi({ Network.gamesTop() }, { onGamesTopLoaded(it) })
        }
    }

    private fun setupLoadingState(loading: Boolean) {
        // Redraws cached data when content is about to be shown but the adapter is still in
        // PROGRESS, as after initUI on a recreated view.
        if (loading.not() && adapter.state == BaseRecyclerAdapter.AdapterState.PROGRESS) {
            data?.let { setupLoadedState(it) }
        }
        // The bar and the content are always opposite: loading shows only the bar, otherwise only
        // the listed views.
        game_top_pb.showIf(loading)
        listOf(
                game_top_user_icon_iv,
                game_top_points_ll,
                game_top_info_promo_timer_tv,
                game_top_info_cl,
                game_top_players_hint_tv,
                game_top_reward_hint_tv,
                game_top_game_rv,
                game_top_decoration_iv_328,
                game_top_decoration_iv_329,
                game_top_decoration_iv_330,
                game_top_decoration_iv_331,
                game_top_decoration_iv_333,
                game_top_decoration_iv_327,
                game_top_decoration_iv_332
        ).showIf(loading.not())
    }

    private fun setupLoadedState(data: GamesTopResponseDto) {
        // Goes through Float and truncates toward zero, so a balance of 12.9 shows as 12.
        val points = data.user.secondaryBalanceInCurrency.toFloat().toInt()
        game_top_points_value_tv.text = "$points"
        loadCircleImage(game_top_user_icon_iv, data.user.iconUrl)
        game_top_info_promo_timer_tv.text = data.timeToEndMs.generatePromoTimerText(true)
        // The jackpot is also truncated to Int before shortCurrencyStr formats it.
        game_top_info_reward_value_tv.text = data.jackpot.toInt().shortCurrencyStr()

        // Without leaderboard entries, list the reward for each place instead
        val list = (data.leaderboard.data.takeIf { it.isNotEmpty() }
                ?: data.rewards.mapIndexed { index, reward -> GameLeaderboardItem(reward = reward, place = index + 1) })
        // With no leaderboard entries and three rewards, the list above holds three rows with
        // places 1, 2 and 3. Clearing before adding replaces the whole list, so repeated loads
        // never stack rows.
        adapter.inRequest = false
        adapter.clearItems()
        adapter.state = BaseRecyclerAdapter.AdapterState.ITEMS
        adapter.addItems(list.map { GamesTopRVTopItem(it) })
        // Ends false here, though initUI set it true.
        adapter.canRequest = false

        // Called last so the posted padding row lands after the rows just added.
        setBottomUserLayout(data.leaderboard.userData)
    }

    private fun setBottomUserLayout(userData: GameLeaderboardUserData?) {
        // With no user data the bar is hidden and nothing else is set up.
        bottom_user_toolbar.showIf(userData != null)
        userData ?: return

        // Pad the end of the list so the bottom toolbar doesn't cover the last item
        bottom_user_toolbar.post {
            // One padding row is enough: a list that already ends with one, set up twice before it
            // was redrawn, gets no second.
            if (adapter.items.lastOrNull() is GamesTopRVEmptyItem) return@post
            val bottomToolbarHeight = bottom_user_toolbar.height
            adapter.addItem(GamesTopRVEmptyItem(bottomToolbarHeight))
            // This runs after layout so the toolbar height is known.
            adapter.notifyItemInserted(adapter.itemCount - 1)
        }

        // The text pairs the user's rating, truncated to Int, with GameData.minimalScoreForTop.
        val minScoreForPlace = GameData.minimalScoreForTop
        val currentUserScore = userData.rating.toInt()

        val userIconUrl = userData.user.iconUrl
        loadCircleImage(game_main_user_icon_iv, userIconUrl)

        // The block sets bold text in the primary game colour; apply then fills it with the
        // game_top_user_scope string, formatted and upper-cased.
        user_scope_txt.setSpannedText {
            bold(true)
            foreground(R.color.game_primary_text_color)
        }.apply(R.string.game_top_user_scope.asFormattedString(currentUserScore, minScoreForPlace, gamePointsCurrencyStr()).uppercase())
    }

    // Receives the gamesTop result for the first load, swipe refreshes and retries alike.
    fun onGamesTopLoaded(response: Response<GamesTopResponseDto>?) {
        // Stops the swipe spinner whether or not the request failed.
        game_top_swipe_refresh?.isRefreshing = false
        // checkError gets loadGamesTop as its retry action and returns true when the response is
        // an error.
        val hasError = response.checkError(requireContext(), { loadGamesTop() })
        // On error the bar shows and content hides; on success content shows, and cached data is
        // drawn first if the adapter is still in PROGRESS.
        setupLoadingState(hasError)
        if (hasError) return

        // The setter renders the new body through setupLoadedState.
        data = response?.body()
    }
}
