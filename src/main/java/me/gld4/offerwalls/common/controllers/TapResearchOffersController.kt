/*
 * Exposes a TapResearch survey wall as the offer wall; video is not supported. init configures the
 * TapResearch singleton with the API key and an optional user identifier, then reports init as
 * done at once. It then requests the configured placement, unless the one it holds already has a
 * wall ready. onPlacementReady stores the placement it receives, and availability comes straight
 * from that placement's survey-wall flag. showOfferWall does nothing until a placement has been
 * stored.
 */
package me.gld4.offerwalls.common.controllers

import android.app.Activity
import android.content.Intent

import com.tapr.sdk.PlacementListener
import com.tapr.sdk.TRPlacement
import com.tapr.sdk.TapResearch

import me.gld4.offerwalls.common.OfferProvider
import me.gld4.offerwalls.common.base.OfferProviderBaseController

/**
 * TapResearch controller class
 */
internal class TapResearchOffersController : OfferProviderBaseController(),
    PlacementListener {
    override val offerwallKind = OfferProvider.TAPRESEARCH
    /**
     * Only set true, by onPlacementReady; nothing in this class clears it.
     */
    var forceDisabled = false
        private set
    private var userId: String? = null
    private var placement: TRPlacement? = null
    private var apiKey: String? = null
    private var placementId: String? = null

    private val tapResearch: TapResearch
        get() = TapResearch.getInstance()

    override fun isNewCredentials(credentials: Map<String, String>?): Boolean {
        // A stored placement id of "p1" against a new "p2" gives true even when the API key is
        // unchanged.
        return apiKey == null
                || credentials!!["apiKey"] != apiKey
                || credentials["placementId"] != placementId
    }

    override fun init(context: Activity, userId: String?, credentials: Map<String, String>?) {
        apiKey = credentials!!["apiKey"]
        // A placement of another id is dropped, so the new one is requested below.
        if (credentials["placementId"] != placementId) placement = null
        placementId = credentials["placementId"]
        this.userId = userId
        TapResearch.configure(apiKey, context)
        if (userId != null) {
            tapResearch.setUniqueUserIdentifier(userId)
        }
        notifyInitDone(true)
        // A ready placement is reused without a new request. With no placementId, nothing is
        // requested and loading is not set.
        if (placement?.isSurveyWallAvailable != true) {
            placementId?.let {
                tapResearch.initPlacement(it, this)
                setOfferwallLoading(true)
            }
        }
    }

    override val isOfferwallSupported: Boolean = true


    override val isVideoSupported: Boolean = false
    override val isVideoAvailable: Boolean = false

    override fun showVideo(context: Activity?) {

    }

    override fun getOfferWallIntent(context: Activity?): Intent? = null
    override val isOfferwallAvailable: Boolean
        get() = placement?.isSurveyWallAvailable == true

    override fun showOfferWall(context: Activity) {
        // Does nothing while no placement has been stored.
        placement?.showSurveyWall(null)
    }

    override fun onPlacementReady(placement: TRPlacement?) {
        if (placement == null) {
            return
        }
        // Code 4 disables this controller, through both forceDisabled and the base disabled flag.
        // The placement is not stored, and the loading flag set in init is left as it is.
        if (placement.placementCode == 4) {
            forceDisabled = true
            disabled = true
            notifyOfferwallAvailable(false)
            return
        }
        // Code -1 is ignored: the previous placement stays and loading is not cleared.
        if (placement.placementCode == -1) {
            return
        }
        this.placement = placement
        setOfferwallLoading(false)
        // The placement is stored even when its wall is not ready, so this can report false.
        notifyOfferwallAvailable(isOfferwallAvailable)
    }

}
