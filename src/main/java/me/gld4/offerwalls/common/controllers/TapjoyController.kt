/*
 * Exposes Tapjoy's offer wall and video placements. init connects the SDK, unless it is already
 * connected with the same key and user. On connect success the user id is set, and only that
 * step's success reports init as done; failure at either step reports init as failed.
 * prepareOfferwall and prepareVideo create placements and request their content. Results come back
 * through TJPlacementListener, where each placement is matched by identity. Activity start and
 * stop are passed on to Tapjoy.
 */
package me.gld4.offerwalls.common.controllers

import android.app.Activity
import android.content.Intent

import com.tapjoy.TJActionRequest
import com.tapjoy.TJConnectListener
import com.tapjoy.TJError
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementListener
import com.tapjoy.TJSetUserIDListener
import com.tapjoy.Tapjoy

import me.gld4.offerwalls.ModuleInitObject
import me.gld4.offerwalls.common.OfferProvider
import me.gld4.offerwalls.common.base.OfferProviderBaseController

import timber.log.Timber

/**
 * Tapjoy controller class
 */
internal class TapjoyController : OfferProviderBaseController(), TJPlacementListener, TJConnectListener, TJSetUserIDListener {
    override val offerwallKind = OfferProvider.TAPJOY
    private var videoPlacement: TJPlacement? = null
    private var offerwallPlacement: TJPlacement? = null
    private var sdkKey: String? = null
    private var userId: String? = null

    override fun init(context: Activity, userId: String?, credentials: Map<String, String>?) {
        init(context, userId, credentials!!["sdkKey"])
    }

    override fun isNewCredentials(credentials: Map<String, String>?): Boolean {
        // Only the SDK key is compared here; a user id change alone gives false, although init
        // would reconnect for it.
        return sdkKey?.let { credentials!!["sdkKey"] != it } ?: true

    }

    private fun init(context: Activity, userId: String?, sdkKey: String?) {
        //reconnect when init is re-entered with different data
        val isNewData = !(this.sdkKey == sdkKey && this.userId == userId)
        this.sdkKey = sdkKey
        this.userId = userId
        Timber.d("start Tapjoy connect")
        // Init is reported at once only on this shortcut; otherwise it waits for the connect and
        // set-user callbacks.
        if (Tapjoy.isConnected() && !isNewData) {
            notifyInitDone(true)
        } else {
            Tapjoy.connect(context, sdkKey, null, this)
            // Consent is "1" when ModuleInitObject's GDPR flag is true, else "0"; it is set after
            // the connect has been started.
            Tapjoy.setUserConsent(if (ModuleInitObject.getGdpr()) "1" else "0")
        }
    }

    override fun showOfferWall(context: Activity) {
        // Does nothing until prepareOfferwall has created a placement.
        offerwallPlacement?.showContent()
    }

    override fun showVideo(context: Activity?) {
        videoPlacement?.showContent()
    }

    override val isVideoSupported: Boolean = true
    override val isOfferwallSupported: Boolean = true

    override val isOfferwallAvailable: Boolean
        get() = offerwallPlacement?.isContentReady == true

    override val isVideoAvailable: Boolean
        get() = videoPlacement?.isContentReady == true

    override fun getOfferWallIntent(context: Activity?): Intent? = null

    override fun prepareVideo(context: Activity?) {
        // Each call replaces the placement, so callbacks from an older one no longer match the
        // identity checks and are ignored.
        videoPlacement = Tapjoy.getPlacement("check_videos", this)
        videoPlacement!!.requestContent()
    }

    override fun prepareOfferwall(context: Activity?) {
        // As with video, the previous offer wall placement is replaced and its callbacks are
        // ignored from then on.
        offerwallPlacement = Tapjoy.getPlacement("offerwall", this)
        offerwallPlacement!!.requestContent() //readiness is reported through onContentReady
        setOfferwallLoading(true)

    }

    /**
     * Only start and stop reach the SDK; pause, resume and destroy do nothing.
     */
    override fun start(context: Activity?) {
        Tapjoy.onActivityStart(context)
    }

    override fun stop(context: Activity?) {
        Tapjoy.onActivityStop(context)
    }

    override fun pause(context: Activity?) {

    }

    override fun resume(context: Activity?) {

    }

    override fun destroy() {

    }

    override fun onClick(tjPlacement: TJPlacement) {

    }

    override fun onContentDismiss(tjPlacement: TJPlacement) {

    }

    // TJPlacementListener
    override fun onContentShow(tjPlacement: TJPlacement) {

    }

    override fun onContentReady(tjPlacement: TJPlacement) {
        // Reports isContentAvailable rather than a fixed true, so a ready callback can still
        // notify false.
        if (tjPlacement === videoPlacement) {
            Timber.d("Tapjoy video content ready")
            notifyVideoAvailable(tjPlacement.isContentAvailable)
        } else if (tjPlacement === offerwallPlacement) {
            Timber.d("Tapjoy offerwall content ready")
            setOfferwallLoading(false)
            notifyOfferwallAvailable(tjPlacement.isContentAvailable)
        }
        // The listener is told on every ready callback, including ones that match neither current
        // placement.
        if (contentReadyListener != null) {
            contentReadyListener!!.onContentReady(this)
        }
    }

    override fun onRequestSuccess(tjPlacement: TJPlacement) {}
    /**
     * Reporting availability also clears the offerwall loading state.
     */
    override fun onRequestFailure(tjPlacement: TJPlacement, tjError: TJError) {
        // A failure reports the placement's current availability rather than a fixed false.
        if (tjPlacement === videoPlacement) {
            notifyVideoAvailable(tjPlacement.isContentAvailable)
        } else if (tjPlacement === offerwallPlacement) {
            notifyOfferwallAvailable(tjPlacement.isContentAvailable)
        }
    }

    override fun onRewardRequest(tjPlacement: TJPlacement, tjActionRequest: TJActionRequest, itemId: String, quantity: Int) {}
    override fun onPurchaseRequest(tjPlacement: TJPlacement, tjActionRequest: TJActionRequest, productId: String) {}
    override fun onConnectSuccess() {
        Timber.d("Tapjoy connect success")
        // The user id is set only after the connection succeeds; it may be null.
        Tapjoy.setUserID(userId, this)
    }

    override fun onConnectFailure() {
        Timber.d("Tapjoy connect failure")
        notifyInitDone(false)
    }

    override fun onSetUserIDSuccess() {
        Timber.d("Tapjoy set user id success")
        notifyInitDone(true)
    }

    override fun onSetUserIDFailure(message: String) {
        Timber.d("Tapjoy set user id failure")
        // A user id failure is treated as a connect failure, so init reports false.
        onConnectFailure()
    }
}
