/*
 * Tests the CYBERSPORT screen: the stream rows built from the server, reporting a tapped stream as
 * watched, the next and previous buttons that drive the twitchHeader WebView through JavaScript,
 * and reloading after a host lookup error. Rows are read as the texts of the list's child
 * TextViews.
 */
package me.ralronex.common

import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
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

import java.lang.reflect.Proxy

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
        // Tapping the row at index 1 records armor_league as watched by this user on the server.
        assertEquals(listOf("armor_league"), user.watchedStreams)
    }

    @Test
    fun nextAndPreviousStepFromTheTappedStreamAndWrap() {
        TestBackend.signIn()
        val screen = openScreen("CYBERSPORT")
        val player = shadowOf(screen.findViewById<WebView>(R.id.twitchHeader))
        screen.findViewById<LinearLayout>(R.id.streams_ll).getChildAt(2).performClick()
        settle()

        // From steel_cup, the last row, next wraps to tank_ace, the first row, and previous then
        // wraps back to steel_cup.
        screen.click(R.id.twitchNextButton)
        assertTrue(player.lastEvaluatedJavascript.contains("'tank_ace'"))
        screen.click(R.id.twitchPrevButton)
        assertTrue(player.lastEvaluatedJavascript.contains("'steel_cup'"))
    }

    @Test
    fun aStreamWhoseHostIsNotFoundIsReloadedThreeTimesAtMost() {
        TestBackend.signIn()
        val screen = openScreen("CYBERSPORT")
        screen.findViewById<LinearLayout>(R.id.streams_ll).getChildAt(0).performClick()
        settle()
        val webView = screen.findViewById<WebView>(R.id.twitchHeader)
        val player = shadowOf(webView)
        val stream = "https://player.twitch.tv/"
        // A proxy request whose getUrl gives the player address followed by embed, while its other
        // calls answer false.
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, method, _ ->
            if (method.name == "getUrl") Uri.parse(stream + "embed") else false
        } as WebResourceRequest
        val notFound = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }

        val reloads = (1..4).map {
            // Loading a blank page first means the stream base URL is seen below only if the app
            // reloaded the stream in this round.
            webView.loadDataWithBaseURL("about:blank", "", "text/html", "utf-8", null)
            player.webViewClient.onReceivedError(webView, request, notFound)
            settle()
            val reloaded = player.lastLoadDataWithBaseURL.baseUrl == stream
            player.webViewClient.onPageFinished(webView, stream)
            reloaded
        }
        // The first three errors reload the stream and the fourth does not, even though
        // onPageFinished is called after each round.
        assertEquals(listOf(true, true, true, false), reloads)
    }
}
