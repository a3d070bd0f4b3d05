// STAND-IN for the Tapjoy SDK (not served): connects when given an SDK key, offers an offer-wall
// placement whose content is its own ACTION_VIEW intent, and has no video content to offer.
package com.tapjoy

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper

object Tapjoy {
    internal val main = Handler(Looper.getMainLooper())
    internal var context: Context? = null
    internal var userId: String? = null
    private var connected = false

    @JvmStatic
    fun isConnected() = connected

    @JvmStatic
    fun connect(context: Context, sdkKey: String?, flags: Map<String, Any>?, listener: TJConnectListener) {
        this.context = context.applicationContext
        // Success depends only on whether a key was given, while the Tapjoy SDK checks the key
        // with its servers.
        main.post {
            connected = !sdkKey.isNullOrEmpty()
            if (connected) listener.onConnectSuccess() else listener.onConnectFailure()
        }
    }

    /**
     * Does nothing here, while the Tapjoy SDK keeps the consent for its requests.
     */
    @JvmStatic
    fun setUserConsent(consent: String) = Unit

    @JvmStatic
    fun setUserID(userId: String?, listener: TJSetUserIDListener) {
        this.userId = userId
        main.post { if (userId.isNullOrEmpty()) listener.onSetUserIDFailure("no user id") else listener.onSetUserIDSuccess() }
    }

    @JvmStatic
    fun getPlacement(name: String, listener: TJPlacementListener) = TJPlacement(name, listener)

    @JvmStatic
    fun onActivityStart(activity: Activity?) = Unit

    @JvmStatic
    fun onActivityStop(activity: Activity?) = Unit
}

interface TJConnectListener {
    fun onConnectSuccess()
    fun onConnectFailure()
}

interface TJSetUserIDListener {
    fun onSetUserIDSuccess()
    fun onSetUserIDFailure(message: String)
}

class TJError(val message: String)

class TJActionRequest

interface TJPlacementListener {
    fun onRequestSuccess(tjPlacement: TJPlacement)
    fun onRequestFailure(tjPlacement: TJPlacement, tjError: TJError)
    fun onContentReady(tjPlacement: TJPlacement)
    fun onContentShow(tjPlacement: TJPlacement)
    fun onContentDismiss(tjPlacement: TJPlacement)
    fun onPurchaseRequest(tjPlacement: TJPlacement, tjActionRequest: TJActionRequest, productId: String)
    fun onRewardRequest(tjPlacement: TJPlacement, tjActionRequest: TJActionRequest, itemId: String, quantity: Int)
    fun onClick(tjPlacement: TJPlacement)
}

/**
 * The offer wall ("offerwall") has content once requested on a connected SDK; videos have none.
 */
class TJPlacement(private val name: String, private val listener: TJPlacementListener) {
    var isContentReady = false
        private set
    var isContentAvailable = false
        private set

    fun requestContent() {
        Tapjoy.main.post {
            if (Tapjoy.isConnected() && name == "offerwall") {
                isContentAvailable = true
                isContentReady = true
                listener.onRequestSuccess(this)
                listener.onContentReady(this)
            } else {
                listener.onRequestFailure(this, TJError("no content"))
            }
        }
    }

    /**
     * Opens the wall as a browser intent and never calls onContentDismiss, while the Tapjoy SDK
     * shows content in its own activity and reports when it is dismissed.
     */
    fun showContent() {
        val context = Tapjoy.context ?: return
        TapjoyConnectCore.fullScreenViewOpen = true
        listener.onContentShow(this)
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://tapjoy.offerwall.example/$name?user=${Tapjoy.userId}"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}

object TapjoyConnectCore {
    internal var fullScreenViewOpen = false

    @JvmStatic
    fun isFullScreenViewOpen() = fullScreenViewOpen
}

object TJPlacementManager {
    @JvmStatic
    fun dismissContentShowing(dismiss: Boolean) {
        TapjoyConnectCore.fullScreenViewOpen = false
    }
}
