/*
 * Drives GameActivity through a whole mission. The setup signs in and builds the activity.
 * startMission taps the first game row, confirms the popup and reports the page as finished,
 * because Robolectric's WebView runs no page. The tests then play the page's role, calling the
 * GameJsInterface registered as "AndroidFunction" and reading back the popups, the leaderboard,
 * the lists and the JavaScript that the player evaluates. games and webView() are looked up anew
 * on every call, so they still point at the current views after controller.recreate().
 */
package me.ralronex.common

import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.runBlocking

import me.ralronex.common.TestBackend.click
import me.ralronex.common.TestBackend.settle
import me.ralronex.common.gui.activities.GameActivity
import me.ralronex.common.gui.base.BaseFragment
import me.ralronex.common.gui.fragments.game.main.GamesRVAdapter
import me.ralronex.common.gui.fragments.game.top.GamesTopRVAdapter
import me.ralronex.common.gui.fragments.game.top.GamesTopRVEmptyItem
import me.ralronex.common.gui.fragments.game.player.GameJsInterface
import me.ralronex.common.gui.fragments.game.player.GamePlayerFragment
import me.ralronex.common.network.Network
import me.ralronex.common.network.gamesSettings
import me.ralronex.common.network.models.GameConfig
import me.ralronex.common.network.models.GameLevel
import me.ralronex.common.util.preferences.Preferences

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl

import java.io.File

@RunWith(RobolectricTestRunner::class)
class GamesTest {
    private lateinit var controller: ActivityController<GameActivity>
    /**
     * A getter, not a stored value, so after recreate() it returns the new activity instance.
     */
    private val games get() = controller.get()

    @Before
    fun openTheGames() {
        TestBackend.signIn()
        controller = Robolectric.buildActivity(GameActivity::class.java).setup()
        settle()
    }

    private fun webView() = games.findViewById<WebView>(R.id.game_player_wv)

    /** The button of the popup that the player shows. */
    private fun popupButton(): Button = Shadow.extract<ShadowWindowManagerImpl>(games.windowManager).views
        .mapNotNull { it.findViewById<Button>(R.id.game_popup_btn) }.last()

    /** Picks the mission, which downloads its game, and starts its level; the page then loads. */
    private fun startMission() {
        // The row at position 0 must already be laid out, or the !! fails.
        games.findViewById<RecyclerView>(R.id.game_main_games_rv).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle()
        popupButton().performClick()
        settle()
        // Called by hand because Robolectric's WebView loads nothing and never reports a finished
        // page.
        shadowOf(webView()).webViewClient.onPageFinished(webView(), "about:blank")
    }

    /** What the game page does: reports the score through AndroidFunction. */
    private fun page() = shadowOf(webView()).getJavascriptInterface("AndroidFunction") as GameJsInterface

    @Test
    fun missionDownloadsStartsAndFinishesWithTheScoreThatThePageReported() {
        startMission()
        assertTrue(File(games.filesDir, "games/tank-run/index.html").exists())
        // Scores arrive as strings, as the page sends them. false reports a running score, and
        // true ends the level with 20.
        page().changeScore("10", false)
        page().changeScore("20", true)
        settle()

        // Reads the mission back from the server with a blocking call. One finished level should
        // leave completedLevel at 1.
        val mission = runBlocking { Network.gamesSettings() }.body()!!.missions.first()
        assertEquals(1, mission.completedLevel)
        assertEquals(games.getString(R.string.game_popup_complete_title, 1, 2),
            (popupButton().rootView.findViewById<TextView>(R.id.game_popup_title_tv)).text.toString())
    }

    @Test
    fun failedLevelResetsTheGame() {
        startMission()
        // A final score of 4 is expected to fail the level. The popup's button then resets the
        // game, and the player evaluates JavaScript that sets score to 0.
        page().changeScore("4", true)
        settle()
        popupButton().performClick()
        settle()

        assertTrue(shadowOf(webView()).lastEvaluatedJavascript.contains("score = 0"))
    }

    @Test
    fun leaderboardShowsTheUsersPlace() {
        startMission()
        page().changeScore("20", true)
        settle()
        games.setTopFragment()
        settle()

        // The leaderboard line shows the score of 20 that the page reported.
        assertTrue(games.findViewById<TextView>(R.id.user_scope_txt).text.startsWith("YOUR SCORE: 20."))
    }

    @Test
    fun backDuringPlayAsksFirst() {
        startMission()
        games.onBackPressed()
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(games.getString(R.string.game_player_exit_dialog_text), message.text.toString())
        // The exit dialog is shown while GamePlayerFragment stays on top, so back does not leave
        // the game by itself.
        assertTrue(games.supportFragmentManager.fragments.first() is GamePlayerFragment)
    }

    @Test
    fun aRecycledGameRowShowsTheProgressOfItsNewGame() {
        val row = games.findViewById<RecyclerView>(R.id.game_main_games_rv).findViewHolderForAdapterPosition(0) as GamesRVAdapter.GameViewHolder
        // Swaps the data on an existing holder, with 5 levels and 3 completed. The bar must then
        // show 3, taken from the new data rather than the row's old game.
        row.data = row.data!!.copy(config = GameConfig(List(5) { GameLevel(10.0, 5.0) }), completedLevel = 3)

        assertEquals(3, row.itemView.findViewById<ProgressBar>(R.id.game_main_item_pb).progress)
    }

    @Test
    fun theListAttachesItsPartsOnceWhenItIsShownAgain() {
        val list = games.supportFragmentManager.findFragmentByTag("GAME")!!
        // Reads BaseFragment's non-public getComponents by reflection and counts the parts the
        // list fragment holds.
        fun parts() = (BaseFragment::class.java.getDeclaredMethod("getComponents").apply { isAccessible = true }.invoke(list) as List<*>).size
        val shown = parts()
        startMission()
        // Popping the player returns to the list. An unchanged count means that showing the list
        // again added no second set of parts.
        games.supportFragmentManager.popBackStack()
        settle()

        assertEquals(shown, parts())
    }

    @Test
    fun aRecreatedPlayerLoadsTheGameInItsNewView() {
        startMission()
        controller.recreate()
        settle()

        // The recreated player loads the page again into its new web view.
        assertEquals("about:blank", shadowOf(webView()).lastLoadedUrl)
    }

    @Test
    fun leaderboardKeepsOnePaddingRowAtItsEnd() {
        startMission()
        page().changeScore("20", true)
        settle()
        games.setTopFragment()
        settle()
        val adapter = games.findViewById<RecyclerView>(R.id.game_top_game_rv).adapter as GamesTopRVAdapter
        val inserted = mutableListOf<Int>()
        // Records the start position of each single-item insert, so the test can check where the
        // padding row went in.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                if (itemCount == 1) inserted += positionStart
            }
        })
        // The screen is recreated from the kept data while its refresh fails.
        Preferences.activeSessionId.putString("ended")
        // With the session marked as ended, the refresh is expected to fail, and the screen is
        // rebuilt from its kept items.
        controller.recreate()
        settle()

        // Exactly one GamesTopRVEmptyItem is present, and the only single-item insert is at the
        // last position.
        assertEquals(1, adapter.items.count { it is GamesTopRVEmptyItem })
        assertEquals(listOf(adapter.itemCount - 1), inserted)
    }
}
