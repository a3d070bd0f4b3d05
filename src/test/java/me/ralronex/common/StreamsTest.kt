package me.ralronex.common

import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView

import me.ralronex.common.TestBackend.click
import me.ralronex.common.TestBackend.openScreen
import me.ralronex.common.TestBackend.settle

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StreamsTest {
    private fun rows(list: ViewGroup) = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }

    @Test
    fun streamsScreenListsTheServersStreamsInItsOrderAndWatchingReachesTheServer() {
        val user = TestBackend.signIn()
        val screen = openScreen("CYBERSPORT")
        val streams = screen.findViewById<LinearLayout>(R.id.streams_ll)
        assertEquals(listOf("tank_ace · 5200 followers", "armor_league · 3100 followers", "steel_cup · 870 followers"), rows(streams))

        streams.getChildAt(1).performClick()
        settle()
        assertEquals(listOf("armor_league"), user.watchedStreams)
    }

    @Test
    fun nextAndPreviousStepFromTheTappedStreamAndWrap() {
        TestBackend.signIn()
        val screen = openScreen("CYBERSPORT")
        val player = shadowOf(screen.findViewById<WebView>(R.id.twitchHeader))
        screen.findViewById<LinearLayout>(R.id.streams_ll).getChildAt(2).performClick()
        settle()

        screen.click(R.id.twitchNextButton)
        assertTrue(player.lastEvaluatedJavascript.contains("'tank_ace'"))
        screen.click(R.id.twitchPrevButton)
        assertTrue(player.lastEvaluatedJavascript.contains("'steel_cup'"))
    }
}
