package me.ralronex.common

import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.runBlocking

import me.ralronex.common.TestBackend.click
import me.ralronex.common.TestBackend.settle
import me.ralronex.common.gui.activities.GameActivity
import me.ralronex.common.gui.fragments.game.player.GameJsInterface
import me.ralronex.common.gui.fragments.game.player.GamePlayerFragment
import me.ralronex.common.network.Network
import me.ralronex.common.network.gamesSettings

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl

import java.io.File

@RunWith(RobolectricTestRunner::class)
class GamesTest {
    private lateinit var games: GameActivity

    @Before
    fun openTheGames() {
        TestBackend.signIn()
        games = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        settle()
    }

    private fun webView() = games.findViewById<WebView>(R.id.game_player_wv)

    /** The button of the popup that the player shows. */
    private fun popupButton(): Button = Shadow.extract<ShadowWindowManagerImpl>(games.windowManager).views
        .mapNotNull { it.findViewById<Button>(R.id.game_popup_btn) }.last()

    /** Picks the mission, which downloads its game, and starts its level; the page then loads. */
    private fun startMission() {
        games.findViewById<RecyclerView>(R.id.game_main_games_rv).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle()
        popupButton().performClick()
        settle()
        shadowOf(webView()).webViewClient.onPageFinished(webView(), "about:blank")
    }

    /** What the game page does: reports the score through AndroidFunction. */
    private fun page() = shadowOf(webView()).getJavascriptInterface("AndroidFunction") as GameJsInterface

    @Test
    fun missionDownloadsStartsAndFinishesWithTheScoreThatThePageReported() {
        startMission()
        assertTrue(File(games.filesDir, "games/tank-run/index.html").exists())
        page().changeScore("10", false)
        page().changeScore("20", true)
        settle()

        val mission = runBlocking { Network.gamesSettings() }.body()!!.missions.first()
        assertEquals(1, mission.completedLevel)
        assertEquals(games.getString(R.string.game_popup_complete_title, 1, 2),
            (popupButton().rootView.findViewById<TextView>(R.id.game_popup_title_tv)).text.toString())
    }

    @Test
    fun failedLevelResetsTheGame() {
        startMission()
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

        assertTrue(games.findViewById<TextView>(R.id.user_scope_txt).text.startsWith("YOUR SCORE: 20."))
    }

    @Test
    fun backDuringPlayAsksFirst() {
        startMission()
        games.onBackPressed()
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(games.getString(R.string.game_player_exit_dialog_text), message.text.toString())
        assertTrue(games.supportFragmentManager.fragments.first() is GamePlayerFragment)
    }
}
