// STAND-IN for the AdGate Media SDK (not served): loads a wall for a wall code and user, and shows
// it as its own ACTION_VIEW intent.
package com.adgatemedia.sdk.classes

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper

import com.adgatemedia.sdk.network.OnOfferWallClosed
import com.adgatemedia.sdk.network.OnOfferWallLoadFailed
import com.adgatemedia.sdk.network.OnOfferWallLoadSuccess

class AdGateMedia private constructor() {
    private var wallUrl: String? = null

    fun setDebugMode(debug: Boolean) = Unit

    fun loadOfferWall(
        context: Context, wallCode: String, userId: String?, subIds: HashMap<String, String>,
        onSuccess: OnOfferWallLoadSuccess, onFailed: OnOfferWallLoadFailed
    ) {
        Handler(Looper.getMainLooper()).post {
            if (userId.isNullOrEmpty()) {
                onFailed.onOfferWallLoadFailed("no user id")
            } else {
                wallUrl = "https://adgate.offerwall.example/$wallCode?user=$userId"
                onSuccess.onOfferWallLoadSuccess()
            }
        }
    }

    fun showOfferWall(context: Context, onClosed: OnOfferWallClosed) {
        val url = wallUrl ?: return
        wallUrl = null
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        onClosed.onOfferWallClosed()
    }

    companion object {
        private val instance = AdGateMedia()

        @JvmStatic
        fun getInstance() = instance
    }
}
