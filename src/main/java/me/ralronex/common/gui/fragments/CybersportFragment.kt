/*
 * Fetches the streams and the tournament top in one background step, lists both as tappable rows,
 * and only then attaches the Twitch player, whose channel list comes from the streams just loaded.
 * Tapping a row points the player at that stream and its place in the list, presses the player's
 * play view and tells the server that watching started.
 */
package me.ralronex.common.gui.fragments

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import me.ralronex.common.R
import me.ralronex.common.config.AppConfig
import me.ralronex.common.config.uifc.UIFlavorConfig
import me.ralronex.common.gui.base.BaseFragment
import me.ralronex.common.gui.components.TwitchPlayerComponent
import me.ralronex.common.network.Network
import me.ralronex.common.network.cybersportStart
import me.ralronex.common.network.cybersportStreams
import me.ralronex.common.network.cybersportTop
import me.ralronex.common.network.models.cybersport.CybersportStartRequest
import me.ralronex.common.network.models.cybersport.CybersportUserResponse
import me.ralronex.common.util.helpers.asString
import me.ralronex.common.util.helpers.reportEventMetric

/**
 * Esports streams: the live streams in the server's order and the tournament top; tapping a stream
 * starts watching it in the player.
 */
class CybersportFragment : BaseFragment(R.layout.fragment_cybersport, asString(R.string.cybersport_title)) {
    companion object {
        const val TAG = "CYBERSPORT"

        fun create() = CybersportFragment()
    }

    private val player = TwitchPlayerComponent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uifcs.addAll(UIFlavorConfig.cybersportUifc)
    }

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        loadStreams(savedInstanceState)
    }

    private fun loadStreams(savedInstanceState: Bundle?): Unit = trySendRequest {
        // Both requests run one after the other in the background block and come back as a pair;
        // with no streams body nothing is shown and the player is not attached.
        doAsyncAndThenUi({ Network.cybersportStreams() to Network.cybersportTop() }) { (streams, top) ->
            val list = streams.body() ?: return@doAsyncAndThenUi
            // Streams without an id are left out of the player's channel list, and their rows do
            // nothing when tapped.
            AppConfig.twitchStream.streamsList = list.mapNotNull { it.id }
            showRows(R.id.streams_ll, list)
            showRows(R.id.top_ll, top.body().orEmpty())
            // The player takes its channels from the list, so it starts once the list is here.
            components.add(player)
            player.attach(requireActivity(), requireView(), savedInstanceState)
        }
    }

    private fun showRows(listId: Int, streams: List<CybersportUserResponse>) {
        requireView().findViewById<LinearLayout>(listId).apply {
            removeAllViews()
            streams.forEach { stream ->
                addView(TextView(context).apply {
                    // The row label falls back from the channel name to the stream id, then to an
                    // empty string; followers default to 0.
                    text = asString(R.string.stream_row, stream.channel?.name ?: stream.id ?: "", stream.channel?.followers ?: 0)
                    setPadding(0, 16, 0, 16)
                    setOnClickListener { stream.id?.let(::watch) }
                })
            }
        }
    }

    /**
     * Tells the server that watching starts, then plays the stream; Next and Prev step from it.
     */
    private fun watch(streamerId: String) {
        reportEventMetric("cybersport_start")
        player.setData(streamerId, true, false)
        // indexOf gives -1 when the id is not in the channel list.
        player.streamsListPointer = AppConfig.twitchStream.streamsList.orEmpty().indexOf(streamerId)
        requireView().findViewById<View>(me.ralronex.tanks.R.id.ivPlay).performClick()
        // The start request's answer is not read, and playback does not wait for it.
        doAsync { Network.cybersportStart(CybersportStartRequest(streamerId)) }
    }
}
