/*
 * Exposes inBrain surveys as the offer wall; video is not supported. init stores two keys taken
 * from the map's "appId" and "appKey" entries, fails at once if either is missing, otherwise
 * configures the inBrain singleton and asks whether surveys exist. The asynchronous answer sets
 * forceDisabled and reports the init result. The wall counts as available while the controller is
 * initialised and not force-disabled. showOfferWall opens the surveys directly, with no intent,
 * and marks loading until the start callback arrives.
 */
package me.gld4.offerwalls.common.controllers

import android.app.Activity
import android.content.Intent

import com.inbrain.sdk.InBrain
import com.inbrain.sdk.callback.StartSurveysCallback
import com.inbrain.sdk.callback.SurveysAvailableCallback

import me.gld4.offerwalls.common.OfferProvider
import me.gld4.offerwalls.common.base.OfferProviderBaseController

internal class InbrainController : OfferProviderBaseController() {
    override val offerwallKind = OfferProvider.INBRAIN
    private var appKey: String? = null
    private var apiSecret: String? = null

    override fun isNewCredentials(credentials: Map<String, String>?): Boolean {
        // True if either key is unset, or the map's "appId" differs from appKey, or its "appKey"
        // differs from apiSecret.
        return appKey == null || apiSecret == null
                || credentials!!["appId"] != appKey || credentials["appKey"] != apiSecret
    }

    override fun init(context: Activity, userId: String?, credentials: Map<String, String>?) {
        init(context, userId, credentials!!["appId"], credentials["appKey"])
    }

    override val isOfferwallSupported: Boolean
        get() = !forceDisabled

    override val isOfferwallAvailable: Boolean
        get() = this.isInitialized && !forceDisabled

    fun init(context: Activity, userId: String?, appKey: String?, apiSecret: String?) {
        this.appKey = appKey
        this.apiSecret = apiSecret

        // The keys are stored even when one is null, so isNewCredentials keeps returning true for
        // the next call.
        if(apiSecret == null || appKey == null){
            notifyInitDone(false)
            return
        }
        InBrain.getInstance()
            .setInBrain(context, appKey, apiSecret, true, userId)
        InBrain.getInstance()
            .areSurveysAvailable(context, object : SurveysAvailableCallback {
                override fun onSurveysAvailable(areAvailable: Boolean) {
                    // A positive survey check clears a force-disable left by an earlier show
                    // failure.
                    forceDisabled = !areAvailable
                    notifyInitDone(areAvailable)
                }
            })
    }

    override val isVideoSupported: Boolean = false
    override val isVideoAvailable: Boolean = false

    override fun showVideo(context: Activity?) {

    }

    override fun getOfferWallIntent(context: Activity?): Intent? = null

    override fun showOfferWall(context: Activity) {
        setOfferwallLoading(true)
        InBrain.getInstance()
            .showSurveys(context, object : StartSurveysCallback {
                override fun onSuccess() {
                    setOfferwallLoading(false)
                }

                override fun onFail(message: String) {
                    setOfferwallLoading(false)
                    // A failed start disables the wall until a later init finds surveys available
                    // again.
                    forceDisabled = true
                }
            })
    }

    /**
     * Public and writable from outside; read by both isOfferwallSupported and
     * isOfferwallAvailable.
     */
    var forceDisabled = false
}
