/*
 * Wraps the Unity Ads SDK as a provider that supports only rewarded video. Its offerwall members
 * report unsupported or do nothing. `init` registers an internal listener that pushes readiness
 * through `notifyVideoAvailable`, then starts the SDK. Video availability needs both the SDK's
 * `isReady` for the "rewardedVideo" placement and `readyForNextVideoAd`. Only
 * `unityAdsActivityLifecycleCallback` changes that flag, so it has effect only once registered
 * with the Application. Outer listeners are wrapped and tracked, so each one is added to the SDK
 * once and can be removed later.
 */
package me.gld4.offerwalls.common.controllers

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.PlayerMetaData
import com.unity3d.services.ads.adunit.AdUnitActivity
import me.gld4.offerwalls.common.OfferProvider
import me.gld4.offerwalls.common.base.OfferProviderBaseController
import me.gld4.offerwalls.common.interfaces.UnityAdsListener

class UnityAdsController : OfferProviderBaseController() {

    private var appId: String? = null
    private var userId: String? = null
    /**
     * SDK registrations for outer listeners, at most one per listener as compared by equals, kept
     * so removeExternalListener can find the same wrapper again.
     */
    private val externalListeners = mutableListOf<InnerUnityAdsListener>()
    /**
     * Held so a later init can remove the previous internal listener before adding a new one.
     */
    private var readyListener: InnerUnityAdsListener? = null

    // false while the Unity Ads activity is on screen
    private var readyForNextVideoAd = true

    override val offerwallKind: OfferProvider get() {
        return OfferProvider.UNITYADS
    }

    fun init(context: Activity?, userId: String?, appId: String?) {
        this.appId = appId
        this.userId = userId

        // Inner listener with no external target, so only this controller's availability is driven
        // by it; a repeated init replaces the one registered before.
        readyListener?.let { UnityAds.removeListener(it) }
        UnityAds.addListener(object : InnerUnityAdsListener(null) {
            override fun onUnityAdsReady(placementId: String) {
                // Readiness events for other placements, or those arriving while an ad activity
                // exists, are ignored.
                if (UNITY_ADS_REWARDED_VIDEO_PLACEMENT_ID == placementId && readyForNextVideoAd) {
                    notifyVideoAvailable(true)
                }
            }

            // re-check availability once an ad has finished
            override fun onUnityAdsFinish(placementId: String, finishState: UnityAds.FinishState) {
                if (readyForNextVideoAd) {
                    // Pushes the SDK's current readiness, which can be false right after an ad has
                    // played.
                    notifyVideoAvailable(UnityAds.isReady(UNITY_ADS_REWARDED_VIDEO_PLACEMENT_ID))
                }
            }
        }.also { readyListener = it })

        // The third argument turns test mode off.
        UnityAds.initialize(context?.applicationContext, appId, false)
        // Init is reported as done as soon as initialize returns, without waiting for any SDK
        // callback.
        notifyInitDone(true)
    }

    override fun init(context: Activity, userId: String?, credentials: Map<String, String>?) {
        // A null credentials map throws NullPointerException, while a missing "appId" key passes
        // null on as the app id.
        init(context, userId, credentials!!["appId"])
    }

    override val isOfferwallSupported: Boolean
        get() = false

    override fun getOfferWallIntent(context: Activity?): Intent? = null

    override fun showOfferWall(context: Activity) {
        // nothing to do here..
    }

    override fun prepareOfferwall(context: Activity?) {
        // nothing to do here..
    }

    override val isVideoSupported: Boolean
        get() = true

    override val isOfferwallAvailable: Boolean
        get() = false

    override val isVideoAvailable: Boolean get() {
        return UnityAds.isReady(UNITY_ADS_REWARDED_VIDEO_PLACEMENT_ID) && readyForNextVideoAd
    }

    override fun showVideo(context: Activity?) {
        // When the placement is not ready, nothing happens and no event is sent;
        // readyForNextVideoAd is not checked here.
        if (UnityAds.isReady(UNITY_ADS_REWARDED_VIDEO_PLACEMENT_ID)) {
            val playerMetaData = PlayerMetaData(context)
            // The user id is committed as the player's server id before show, so it is set for
            // this ad.
            playerMetaData.setServerId(this.userId)
            playerMetaData.commit()
            UnityAds.show(context, UNITY_ADS_REWARDED_VIDEO_PLACEMENT_ID)
        }
    }

    fun addExternalListener(unityAdsListener: UnityAdsListener) {
        // don't add multiple listeners with same outer listener...
        if (externalListeners.none { it.externalUnityAdsListener == unityAdsListener }) {
            val listener = object : InnerUnityAdsListener(unityAdsListener) {}
            UnityAds.addListener(listener)
            externalListeners.add(listener)
        }
    }

    fun removeExternalListener(unityAdsListener: UnityAdsListener) {
        externalListeners.find { it.externalUnityAdsListener == unityAdsListener }?.let {
            UnityAds.removeListener(it)
            externalListeners.remove(it)
        }
    }

    override fun isNewCredentials(credentials: Map<String, String>?): Boolean {
        // True when no appId is stored yet or it differs, e.g. stored "x" vs "y" gives true and
        // "x" vs "x" gives false; null credentials throw.
        return appId?.equals(credentials!!["appId"]) != true
    }

    /*
     * INNER CLASS
     */

    abstract inner class InnerUnityAdsListener(val externalUnityAdsListener: UnityAdsListener?) : IUnityAdsListener {

        override fun onUnityAdsReady(placementId: String) {
            externalUnityAdsListener?.onUnityAdsReady(placementId)
        }

        override fun onUnityAdsStart(placementId: String) {
            externalUnityAdsListener?.onUnityAdsStart(placementId)
        }

        /**
         * Finish states are split into three separate outer calls.
         */
        override fun onUnityAdsFinish(placementId: String, finishState: UnityAds.FinishState) {
            when (finishState) {
                UnityAds.FinishState.COMPLETED -> externalUnityAdsListener?.onUnityAdsSuccessfullyFinish()
                UnityAds.FinishState.SKIPPED -> externalUnityAdsListener?.onUnityAdsSkippedFinish()
                UnityAds.FinishState.ERROR -> externalUnityAdsListener?.onUnityAdsErrorFinish()
            }
        }

        override fun onUnityAdsError(error: UnityAds.UnityAdsError, placementId: String) {
            externalUnityAdsListener?.onUnityAdsError(error, placementId)
        }
    }

    /*
     * CALLBACKS
     */

    val unityAdsActivityLifecycleCallback = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Only an exact AdUnitActivity class match counts; subclasses are ignored.
            if (activity.javaClass == AdUnitActivity::class.java) {
                // Clears the block and re-pushes availability once the ad screen is gone.
                readyForNextVideoAd = true
                notifyVideoAvailable(UnityAds.isReady(UNITY_ADS_REWARDED_VIDEO_PLACEMENT_ID))
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            if (activity.javaClass == AdUnitActivity::class.java) {
                // Availability stays blocked from creation of the ad activity until its
                // destruction.
                readyForNextVideoAd = false
            }
        }

        override fun onActivityResumed(activity: Activity) {
        }
    }

    /*
     * CONSTANTS
     */

    companion object {
        /**
         * The only placement this controller checks, shows or reports.
         */
        private const val UNITY_ADS_REWARDED_VIDEO_PLACEMENT_ID = "rewardedVideo"
    }
}
