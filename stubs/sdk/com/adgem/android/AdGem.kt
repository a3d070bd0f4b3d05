// STAND-IN for the AdGem SDK (not served): one instance whose offer wall becomes ready (state 6)
// once a player is set, and shows as its own ACTION_VIEW intent.
package com.adgem.android

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper

interface OfferWallCallback {
    fun onOfferWallStateChanged(newState: Int)
    fun onOfferWallReward(amount: Int)
    fun onOfferWallClosed()
}

class PlayerMetadata private constructor(val id: String) {
    class Builder {
        private var id = ""

        fun id(id: String) = apply { this.id = id }

        fun build() = PlayerMetadata(id)
    }
}

class AdGem private constructor() {
    private var player: PlayerMetadata? = null
    private val callbacks = mutableListOf<OfferWallCallback>()

    fun setPlayerMetaData(metadata: PlayerMetadata) {
        player = metadata
        Handler(Looper.getMainLooper()).post { callbacks.forEach { it.onOfferWallStateChanged(STATE_READY) } }
    }

    fun registerOfferWallCallback(callback: OfferWallCallback) {
        callbacks += callback
    }

    fun isOfferWallReady() = player != null

    fun showOfferWall(context: Context) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://adgem.offerwall.example/wall?player=${player?.id}")))
    }

    companion object {
        private const val STATE_READY = 6
        private val instance = AdGem()

        @JvmStatic
        fun get() = instance
    }
}
