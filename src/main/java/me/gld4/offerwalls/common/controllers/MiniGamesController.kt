package me.gld4.offerwalls.common.controllers

import android.app.Activity
import android.content.Intent

import me.gld4.offerwalls.ModuleInitObject
import me.gld4.offerwalls.common.OfferProvider
import me.gld4.offerwalls.common.base.OfferProviderBaseController

/**
 * The app's own mini-games as an offer wall: ready once enabled, and showing it starts the games
 * through the host app's hook.
 */
internal class MiniGamesController : OfferProviderBaseController() {
    override val offerwallKind = OfferProvider.MINI_GAMES

    override fun init(context: Activity, userId: String?, credentials: Map<String, String>?) {
        // Nothing needs setting up, so init reports success at once, and isOfferwallAvailable
        // follows it.
        notifyInitDone(true)
    }

    /**
     * Videos are never offered here, so showVideo is left empty.
     */
    override val isVideoSupported: Boolean = false
    override val isVideoAvailable: Boolean = false

    override fun showVideo(context: Activity?) {
    }

    override val isOfferwallSupported: Boolean = true

    override val isOfferwallAvailable: Boolean
        get() = isInitialized

    override fun showOfferWall(context: Activity) {
        ModuleInitObject.startGameActivity()
    }

    /**
     * No intent is built; the games start only through showOfferWall.
     */
    override fun getOfferWallIntent(context: Activity?): Intent? = null
}
