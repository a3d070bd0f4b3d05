package me.ralronex.common.gui.components

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import me.ralronex.common.R
import me.ralronex.common.config.AppConfig
import me.ralronex.common.util.helpers.hide
import me.ralronex.common.util.helpers.invisible
import me.ralronex.common.util.helpers.reportEventMetric
import me.ralronex.common.util.helpers.show
import me.ralronex.common.util.helpers.showIf
import me.ralronex.common.util.initWebView
import me.ralronex.common.util.toast

/**
 * onChangeStream is called after a channel switch, once the JavaScript has run and again when the
 * reloaded player page finishes.
 */
class TwitchPlayerComponent(var onChangeStream: (() -> Unit)? = null) :
    BasePlayerComponent() {

    private var nextButton: ImageButton? = null
    private var prevButton: ImageButton? = null
    private var playButton: ImageButton? = null

    private var progressBar: ProgressBar? = null
    private var controlsLayout: ViewGroup? = null
    private var webView: WebView? = null

    private var streamEnded = false
    private var nameNotResolvedErrorCounter = 0
    private var wasWebViewTouched = false
    private var wasErrorInTwitch = false
    private var changingVideoId = false
    private var afterRestore = false

    private val streamsList = mutableListOf<String>()
    private val handler = Handler()
    /**
     * The setter refreshes the prev/next buttons, whose visibility depends only on the list size
     * and not on the pointer, so calling it before the assignment still gives the right result.
     */
    internal var streamsListPointer = -1
        set(value) {
            updateButtonsState()
            field = value
        }

    private val webViewClient = object : WebViewClient() {
        @Suppress("OverridingDeprecatedMember")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?) =
            if (url != null && url.startsWith("https://exitme")) {
                // A sentinel navigation only resets the player if it follows a touch in the last
                // 500 ms, a flagged Twitch error, or an end-of-stream URL ending in ".end/".
                // Otherwise it is swallowed, and the true result below stops the WebView from
                // navigating either way.
                if (wasWebViewTouched || wasErrorInTwitch || url.endsWith(".end/")) {
                    // streamEnded is true only for the ".end/" form, and the delayed post clears
                    // it again after 3 seconds.
                    streamEnded = url.endsWith(".end/")

                    // Reset the stream-ended flag after a short delay
                    handler.postDelayed({ streamEnded = false }, 3000L)
                    playing = false
                    initComponent()
                }

                true
            } else {
                super.shouldOverrideUrlLoading(view, url)
            }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            // Only react to the Twitch player page
            if (url == TWITCH_BASE_URL) {
                progressBar?.hide()
                webView?.show()
                controlsLayout?.show()
                // changingVideoId is set by changeVideoId, so the callback fires here only for
                // page loads caused by a channel switch.
                if (changingVideoId) {
                    changingVideoId = false
                    onChangeStream?.invoke()
                }

                // A restored or preloaded page still shows its old channel, so the current videoId
                // is applied once and the flag is cleared.
                if (afterRestore) {
                    afterRestore = false
                    changeVideoId()
                }
            }
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            // Ignore errors of the blank local page
            if (request?.url?.toString() != "http://127.0.0.1/") {
                // A failed DNS lookup triggers a reload of the current stream up to three times
                // per start. For example, with the counter at 3, a fourth ERR_NAME_NOT_RESOLVED
                // falls through to the branch below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && error?.description == "net::ERR_NAME_NOT_RESOLVED" && nameNotResolvedErrorCounter < 3) {
                    nameNotResolvedErrorCounter++

                    videoId?.let { loadStream(it) }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !wasErrorInTwitch) {
                    if (request?.url?.toString() != "http://127.0.0.1/") {
                        // On API 23+, only these three network errors mark a Twitch error and
                        // reinitialize the component. Other errors leave the flag false.
                        wasErrorInTwitch =
                            (error?.description == "net::ERR_CONNECTION_ABORTED"
                                || error?.description == "net::ERR_INTERNET_DISCONNECTED"
                                || error?.description == "net::ERR_ADDRESS_UNREACHABLE"
                                    )
                        if (wasErrorInTwitch) {
                            initComponent()
                        }
                    }
                } else if (!wasErrorInTwitch && request?.url?.toString() != "http://127.0.0.1/") {
                    wasErrorInTwitch = true
                }
            }
        }
    }

    private val webViewOnTouchListener = object : View.OnTouchListener {
        override fun onTouch(view: View?, event: MotionEvent): Boolean {
            // The touch flag stays set for 500 ms so that a tap leading to an exitme navigation
            // counts as a user action in shouldOverrideUrlLoading.
            wasWebViewTouched = true
            handler.postDelayed({ wasWebViewTouched = false }, 500L)

            // if return value is 'false' onTouchListener further events would be passed
            // to the WebView and standard behaviour would continue working properly
            // if return value is 'true' - WebView wouldn't work with touches
            return event.action == MotionEvent.ACTION_MOVE
        }
    }

    override fun attach(activity: Activity, view: View, savedInstanceState: Bundle?) {
        super.attach(activity, view, savedInstanceState)
        // A restore pass is needed when a preloaded WebView exists, because its page was loaded
        // with whatever channel id the preloader got.
        afterRestore =
            AppConfig.twitchStream.loadingOnAppStart && AppConfig.twitchStream.webView != null

        webView = findViewById(R.id.twitchHeader) as WebView
        progressBar = findViewById(R.id.pbPlayer) as ProgressBar
        controlsLayout = findViewById(R.id.twitchControlsRl) as ViewGroup
        prevButton = findViewById(R.id.twitchPrevButton) as ImageButton
        playButton = findViewById(R.id.twitchPlayButton) as ImageButton
        nextButton = findViewById(R.id.twitchNextButton) as ImageButton

        playButton?.setOnClickListener {
            // Pressing play inside the player stops it. With loadingOnAppStart set, the current
            // page state is kept in AppConfig so the next ivPlay click can restore it instead of
            // reloading.
            if (AppConfig.twitchStream.loadingOnAppStart) {
                // Back up the current WebView state
                val bundle = Bundle()
                webView?.saveState(bundle)
                AppConfig.twitchStream.webViewBundle = bundle
            }
            setPlayerInitedState()
        }
        prevButton?.setOnClickListener { playPreviousVideo() }
        nextButton?.setOnClickListener { playNextVideo() }

        // setPlayerStartState uses the preloaded WebView only when no bundle is saved, then the
        // bundle, and finally a fresh load.
        findParentViewById(me.ralronex.tanks.R.id.ivPlay)?.setOnClickListener {
            // Start with the preloaded WebView or the saved WebView state, if there is one
            setPlayerStartState(
                wv = AppConfig.twitchStream.webView,
                twitchPlayerBundle = AppConfig.twitchStream.webViewBundle
            )
        }
        // The saved instance state decides between restoring the old WebView and loading the
        // channel list again.
        initComponent(savedInstanceState)
    }

    override fun detach() {
        super.detach()
        webView = null
    }

    override fun stop() {
        // Marking a touch makes the exitme navigation pass the check in shouldOverrideUrlLoading.
        // That check sets playing to false and calls initComponent, which falls back to the inited
        // state.
        wasWebViewTouched = true
        webView?.loadUrl("https://exitme")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val bundle = Bundle()
        webView?.saveState(bundle)
        // initComponent reads this key to restore the page after recreation.
        outState.putBundle("webViewState", bundle)
    }
    
    private fun updateButtonsState() {
        prevButton?.showIf(streamsList.size > 1)
        nextButton?.showIf(streamsList.size > 1)
    }

    private fun playNextVideo() {
        // Moves forward with wrap-around. For example, with three streams the pointer goes 0, 1, 2
        // and then back to 0.
        if (streamsListPointer + 1 < streamsList.size) {
            streamsListPointer++
        } else {
            streamsListPointer = 0
        }
        videoId = streamsList[streamsListPointer]
        initialized = true

        changeVideoId()
    }

    private fun playPreviousVideo() {
        // Moves backward with wrap-around. For example, with three streams the pointer goes from 0
        // to size - 1 = 2.
        if (streamsListPointer - 1 >= 0) {
            streamsListPointer--
        } else {
            streamsListPointer = streamsList.size - 1
        }
        videoId = streamsList[streamsListPointer]
        initialized = true

        changeVideoId()
    }


    /**
     * Switches the channel of the player iframe via JavaScript
     */
    private fun changeVideoId() {
        // Posting waits until the WebView has been laid out so its width and height are real. The
        // block exits quietly if the view was detached.
        webView?.post {
            val height = webView?.height ?: return@post
            val width = webView?.width ?: return@post
            // The script resizes the first iframe and swaps the text between "channel=" and the
            // next "&" in its src for videoId. For example, "...?channel=abc&parent=x" becomes
            // "...?channel=xyz&parent=x" when videoId is "xyz".
            val jsScript = """(function() {
                                                    var frame = document.getElementsByTagName('iframe')[0];
                                                    var src = frame.src;
                                                    frame.width = $width;
                                                    frame.height = $height; 
                                                    
                                                    var indexOfStartChannelName = src.indexOf('channel=') + 8
                                                    var indexOfEndChannelName = src.substring(indexOfStartChannelName).indexOf('&') + indexOfStartChannelName
                                                    var channelName = src.substring(indexOfStartChannelName, indexOfEndChannelName);
                                                    frame.src = src.replace(channelName, '$videoId');
                                                    
                                                    return frame.src;
                                                })();"""
            // This makes the next onPageFinished for the player URL report the switch through
            // onChangeStream.
            changingVideoId = true
            webView?.evaluateJavascript(jsScript) { onChangeStream?.invoke() }
        }
    }

    @Suppress("unused")
    private fun initComponent(savedInstanceState: Bundle? = null) {
        // A bundle exists only when the host is recreated from saved state, and only then is a
        // restore attempted.
        val shouldUnpackBundle = savedInstanceState != null
        wasWebViewTouched = false

        webView?.initWebView(webViewClient, webViewOnTouchListener)

        // after error from the previous stream start process is over - start is available again
        if (wasErrorInTwitch && !wasWebViewTouched) {
            handler.postDelayed({ wasErrorInTwitch = false }, 2000L)
            setPlayerInitedState()
            toast(R.string.main_internal_error_message)
        }
        // The old page is restored only if a channel was already chosen and either cybersport
        // support is off or playback was running. Every other case rebuilds the list from
        // AppConfig.
        if (initialized && videoId != null && shouldUnpackBundle && (!AppConfig.supportCybersport || playing)) {
            if (playing) {
                if (shouldUnpackBundle) {
                    updateButtonsState()
                    // WebView is visible
                    controlsLayout?.invisible()
                    findViewById(R.id.playerHeader).show()
                    findParentViewById(R.id.playerContainer)?.show()
                    findParentViewById(R.id.panelTop)?.hide()
                    findParentViewById(R.id.panel_top)?.hide()
                    progressBar?.hide()
                    webView?.show()
                    controlsLayout?.show()
                    // afterRestore makes onPageFinished reapply the current channel to the
                    // restored page.
                    savedInstanceState?.getBundle("webViewState")?.let {
                        afterRestore = true
                        webView?.restoreState(it)
                    }
                } else {
                    // WebView is visible
                    setPlayerStartState()
                }
            } else {
                setPlayerInitedState()
            }
        } else {
            loadStreams()
        }
    }

    private fun loadStreams() {
        // The list is rebuilt from AppConfig on each call, so entries that were removed there
        // disappear here too.
        streamsList.clear()
        AppConfig.twitchStream.streamsList?.let { streamsList.addAll(it) }

        if (streamsList.isEmpty()) {
            setPlayerErrorState()
        } else {
            // The current channel is kept if it is still listed, otherwise the first one is used.
            // For example, with [a, b, c] and videoId b the pointer is 1; with videoId z the
            // pointer is 0 and videoId becomes a.
            if (videoId != null) {
                if (streamsList.any { it == videoId }) {
                    streamsListPointer = streamsList.indexOf(videoId)
                } else {
                    streamsListPointer = 0
                    videoId = streamsList[streamsListPointer]
                }
            } else {
                streamsListPointer = 0
                videoId = streamsList[streamsListPointer]
            }
            initialized = true
            setPlayerInitedState()
        }
    }

    /**
     * Loading the local blank page stops playback. onReceivedError ignores failures of that URL,
     * so they are not counted as Twitch errors.
     */
    fun setPlayerInitedState() {
        activity?.runOnUiThread {
            playing = false
            reportEventMetric("twitch_play_enabled")
            webView?.loadUrl("http://127.0.0.1/")
            webView?.hide()
            findViewById(R.id.playerHeader).hide()
            findParentViewById(R.id.playerContainer)?.hide()
            findParentViewById(me.ralronex.tanks.R.id.ivPlay)?.show()
            findParentViewById(R.id.panel_top)?.show()
            findParentViewById(R.id.panelTop)?.show()
        }
    }

    /**
     * wv is the preloaded WebView and twitchPlayerBundle the state saved by the play button. With
     * neither, the template is loaded fresh.
     */
    private fun setPlayerStartState(wv: WebView? = null, twitchPlayerBundle: Bundle? = null) {
        val currentVideoId = videoId
        // Each start gets the full retry budget for ERR_NAME_NOT_RESOLVED; a page that finishes
        // after a failed lookup does not renew it.
        nameNotResolvedErrorCounter = 0
        if (currentVideoId != null) {
            activity?.runOnUiThread {
                reportEventMetric("twitch_play_pressed")
                // The preloaded WebView takes the id and layout params of the current one in the
                // header, so later lookups still find it. Clearing the AppConfig reference means
                // it is used only once.
                if (wv != null && twitchPlayerBundle == null) {
                    // Put the preloaded WebView in place of the current one
                    val mainContainer = findViewById(R.id.playerHeader) as? RelativeLayout
                    val oldParams = webView?.layoutParams
                    val oldViewId = webView?.id
                    if (mainContainer != null && oldParams != null && oldViewId != null) {
                        mainContainer.removeView(webView)
                        wv.id = oldViewId
                        wv.layoutParams = oldParams
                        mainContainer.addView(wv)
                        webView = wv
                        webView?.initWebView(webViewClient, webViewOnTouchListener)
                        AppConfig.twitchStream.webView = null
                    }
                    // WebView is visible
                    webView?.show()
                    controlsLayout?.show()
                    findViewById(R.id.playerHeader).show()
                    findParentViewById(R.id.playerContainer)?.show()
                    findParentViewById(me.ralronex.tanks.R.id.ivPlay)?.hide()
                    findParentViewById(R.id.panelTop)?.hide()
                    findParentViewById(R.id.panel_top)?.hide()
                    playing = true
                    // The preloaded page was built with the preloader's channel, so the current
                    // videoId is applied at once when a restore is pending.
                    if (afterRestore) {
                        changeVideoId()
                    }
                } else {
                    // Progress bar is visible
                    webView?.invisible()
                    controlsLayout?.invisible()
                    findViewById(R.id.playerHeader).show()
                    findParentViewById(R.id.playerContainer)?.show()
                    findParentViewById(me.ralronex.tanks.R.id.ivPlay)?.hide()
                    findParentViewById(R.id.panelTop)?.hide()
                    findParentViewById(R.id.panel_top)?.hide()
                    progressBar?.show()
                    // A saved page is shown right away without the progress bar. afterRestore
                    // makes onPageFinished switch it to the current channel.
                    if (twitchPlayerBundle != null) {
                        progressBar?.hide()
                        webView?.show()
                        controlsLayout?.show()
                        playing = true
                        afterRestore = true
                        webView?.restoreState(twitchPlayerBundle)
                    } else {
                        // The progress bar stays up until onPageFinished for the player URL
                        // reveals the WebView.
                        loadStream(currentVideoId)
                    }

                }
            }
        } else {
            setPlayerErrorState()
        }
    }

    /**
     * The AppConfig HTML template has its mWidth, mHeight and mVideoId placeholders replaced with
     * the measured size and the channel id. Posting ensures the size is known.
     */
    private fun loadStream(videoId: String) {
        webView?.post {
            try {
                val html = AppConfig.twitchStream.htmlData
                val height = webView?.height ?: return@post
                val width = webView?.width ?: return@post
                webView?.loadDataWithBaseURL(
                    TWITCH_BASE_URL,
                    html.replace("mWidth", width.toString())
                        .replace("mHeight", height.toString())
                        .replace("mVideoId", videoId),
                    "text/html",
                    "utf-8",
                    null
                )
                // playing is set once the load has started, not when the page finishes.
                playing = true
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The error state hides all player UI and the play trigger, and only the top panels stay
     * visible.
     */
    private fun setPlayerErrorState() {
        activity?.runOnUiThread {
            webView!!.hide()
            controlsLayout?.hide()
            findViewById(R.id.playerHeader).hide()
            findParentViewById(R.id.playerContainer)?.hide()
            findParentViewById(me.ralronex.tanks.R.id.ivPlay)?.hide()
            findParentViewById(R.id.panel_top)?.show()
            findParentViewById(R.id.panelTop)?.show()
        }
    }

    /**
     * This name identifies the player to the BasePlayerComponent machinery.
     */
    override val playerName = "twitch"

    companion object {
        private const val TWITCH_BASE_URL = "https://player.twitch.tv/"
    }

    /**
     * TwitchPreLoader starts loading the template for videoId into a new zero-sized WebView. The
     * callback runs synchronously in init right after the load starts, not when it finishes, and
     * gets null if setting it up throws.
     */
    class TwitchPreLoader(context: Context, videoId: String, callback: (wv: WebView?) -> Unit) {
        init {
            WebView(context).apply {
                initWebView()
                try {
                    loadDataWithBaseURL(
                        TWITCH_BASE_URL,
                        AppConfig.twitchStream.htmlData
                            .replace("mWidth", "0")
                            .replace("mHeight", "0")
                            .replace("mVideoId", videoId),
                        "text/html",
                        "utf-8",
                        null
                    )
                    callback(this)
                } catch (e: Exception) {
                    callback(null)
                }
            }
        }
    }
}
