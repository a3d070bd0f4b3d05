// STAND-IN for Unity Ads 3.x (not served), with its pre-4 listener API: once initialised with a game
// id the "rewardedVideo" placement is ready; show() plays the video in AdUnitActivity, which reports
// start, then finish (COMPLETED when played to its end, SKIPPED when closed before). Nothing pays out.
package com.unity3d.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

import com.unity3d.services.ads.adunit.AdUnitActivity

interface IUnityAdsListener {
    fun onUnityAdsReady(placementId: String)
    fun onUnityAdsStart(placementId: String)
    fun onUnityAdsFinish(placementId: String, finishState: UnityAds.FinishState)
    fun onUnityAdsError(error: UnityAds.UnityAdsError, placementId: String)
}

object UnityAds {
    enum class FinishState { ERROR, SKIPPED, COMPLETED }

    enum class UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, SHOW_ERROR, INTERNAL_ERROR }

    private const val PLACEMENT = "rewardedVideo"
    private val main = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<IUnityAdsListener>()
    private var initialized = false
    private var showing = false

    @JvmStatic
    fun addListener(listener: IUnityAdsListener) {
        listeners += listener
    }

    @JvmStatic
    fun removeListener(listener: IUnityAdsListener) {
        listeners -= listener
    }

    /**
     * testMode is ignored and rewardedVideo is the only placement, while Unity Ads takes a game's
     * placements from its servers.
     */
    @JvmStatic
    fun initialize(context: Context?, gameId: String?, testMode: Boolean) {
        main.post {
            initialized = context != null && !gameId.isNullOrEmpty()
            if (initialized) notify { it.onUnityAdsReady(PLACEMENT) }
            else notify { it.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, PLACEMENT) }
        }
    }

    @JvmStatic
    fun isReady(placementId: String) = initialized && !showing && placementId == PLACEMENT

    @JvmStatic
    fun show(activity: Activity?, placementId: String) {
        if (activity == null || !isReady(placementId)) {
            notify { it.onUnityAdsError(UnityAdsError.SHOW_ERROR, placementId) }
            return
        }
        showing = true
        activity.startActivity(Intent(activity, AdUnitActivity::class.java).putExtra(AdUnitActivity.PLACEMENT, placementId))
    }

    internal fun started(placementId: String) = notify { it.onUnityAdsStart(placementId) }

    internal fun finished(placementId: String, state: FinishState) {
        showing = false
        notify { it.onUnityAdsFinish(placementId, state) }
        main.post { notify { it.onUnityAdsReady(placementId) } }
    }

    private fun notify(event: (IUnityAdsListener) -> Unit) = listeners.toList().forEach(event)
}
