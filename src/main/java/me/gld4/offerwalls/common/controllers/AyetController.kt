/*
 * Wraps the ayeT publisher SDK as an offer-wall-only provider. Init stores the "appId" and
 * "placement" credentials and, if needed, starts the SDK with the application context, the user id
 * and "appKey". The balance callback then reports init and offer-wall availability together, while
 * a failed start reports only a failed init. Availability is read straight from the SDK's
 * initialised state, and showOfferWall opens the stored placement. prepareOfferwall is overridden
 * to do nothing, so availability is reported only from init.
 */
package me.gld4.offerwalls.common.controllers

import android.app.Activity
import android.content.Intent
import com.ayetstudios.publishersdk.AyetSdk
import com.ayetstudios.publishersdk.interfaces.UserBalanceCallback
import com.ayetstudios.publishersdk.messages.SdkUserBalance
import me.gld4.offerwalls.common.OfferProvider
import me.gld4.offerwalls.common.base.OfferProviderBaseController

class AyetController : OfferProviderBaseController() {

    override val offerwallKind get() = OfferProvider.AYET

    override fun isNewCredentials(credentials: Map<String, String>?): Boolean {
        // A changed placement counts as new even when the app id matches. For example, stored
        // appId "a" with placement "p1", checked against appId "a" with placement "p2", gives
        // true.
        return appId == null || appId != credentials!!["appId"] || placement != credentials["placement"]
    }

    @Throws(Throwable::class)
    override fun init(context: Activity, userId: String?, credentials: Map<String, String>?) {
        init(context, userId, credentials!!["appId"], credentials["appKey"], credentials["placement"])
    }

    override val isVideoSupported: Boolean
        get() = false

    override val isVideoAvailable: Boolean
        get() = false

    override fun showVideo(context: Activity?) {
    }

    override val isOfferwallSupported: Boolean
        get() = true

    override val isOfferwallAvailable: Boolean get() {
        return AyetSdk.isInitialized()
    }

    private var appId: String? = null
    private var placement: String? = null

    @Throws(Throwable::class)
    fun init(
        context: Activity,
        userId: String?, appId: String?, appKey: String?, placement: String?
    ) {
        this.appId = appId
        this.placement = placement
        // The SDK is initialised once per process; when it is already up, init and availability
        // are reported at once.
        if (!AyetSdk.isInitialized())
            AyetSdk.init(
                context.application, userId, object : UserBalanceCallback {
                    override fun userBalanceChanged(sdkUserBalance: SdkUserBalance) {
                    }

                    override fun userBalanceInitialized(sdkUserBalance: SdkUserBalance) {
                        // This re-reads the SDK state rather than assuming success, and the same
                        // value drives both reports.
                        val isInited = AyetSdk.isInitialized()
                        notifyInitDone(isInited)
                        notifyOfferwallAvailable(isInited)
                    }

                    override fun initializationFailed() {
                        notifyInitDone(false)
                    }
                }, appKey
            )
        else {
            notifyInitDone(true)
            notifyOfferwallAvailable(true)
        }
    }

    override fun showOfferWall(context: Activity) {
        AyetSdk.showOfferwall(context.application, placement)
    }

    override fun getOfferWallIntent(context: Activity?): Intent? {
        return null
    }

    override fun prepareOfferwall(context: Activity?) {
    }
}
