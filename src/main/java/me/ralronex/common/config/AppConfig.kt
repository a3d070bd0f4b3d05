package me.ralronex.common.config

import android.os.Bundle
import android.webkit.WebView

import me.ralronex.common.network.models.cybersport.TwitchConfigDto
import me.ralronex.common.network.models.profile.CashbackConfigDto
import me.ralronex.common.network.models.profile.PaySystemDto
import me.ralronex.common.util.models.UserProfile
import me.ralronex.common.util.preferences.UserPreferences

/**
 * Settings of this flavor of the app, and the features that the user's profile turns on.
 */
object AppConfig {
    const val hasOnboarding = true
    const val hasMultiserver = false
    const val requireAccount = true
    const val hasFacebookLogin = true
    const val isDebug = false
    const val googleApiClientId = "000000000000-tanks.apps.googleusercontent.example"
    const val googlePlayUrl = "https://play.google.com/store/apps/details?id=me.ralronex.tanks"

    /**
     * Runtime values that the profile fills in; these defaults hold until it does.
     */
    var selectedPaySystem: PaySystemDto? = null
    var supportCashback = false
    var supportBlackmarket = false
    var supportCybersport = false
    var hasAdButton = false
    var cashbackConfig: CashbackConfigDto? = null
    var offerwallTipVideoId: String? = null
    var adjoeMultiplier: Double? = null

    /**
     * The streams player: the channels to show, whether it loads at start, and the page that
     * embeds the player (mWidth, mHeight and mVideoId are filled in).
     */
    class TwitchStream {
        var loadingOnAppStart = false
        var webView: WebView? = null
        var webViewBundle: Bundle? = null
        var streamsList: List<String>? = null
        /**
         * Each placeholder appears once in the page, so a plain text replace fills it in.
         */
        val htmlData = """<html><body style="margin:0"><iframe src="https://player.twitch.tv/?channel=mVideoId&parent=localhost" width="mWidth" height="mHeight" frameborder="0" allowfullscreen></iframe></body></html>"""
    }

    val twitchStream = TwitchStream()

    /**
     * The channels are the given ids, else the ones the profile names.
     */
    fun streamInit(twitchConfig: TwitchConfigDto?, ids: List<String>?) {
        // A null config and a null flag both mean no loading at start.
        twitchStream.loadingOnAppStart = twitchConfig?.loadingOnAppStart == true
        // Given ids win even when the list is empty; the config's channels are used only when ids
        // is null.
        twitchStream.streamsList = ids ?: twitchConfig?.channels
    }

    /**
     * Keeps the smallest payout of the user's pay system for the payout screens.
     */
    fun withdrawalInit(user: UserProfile) {
        // Overwrites the stored value on every call with the profile's string form.
        UserPreferences.minSum.putString(user.minSumStr)
    }
}
