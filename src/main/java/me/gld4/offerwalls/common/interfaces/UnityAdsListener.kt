/*
 * Callbacks that outer code implements to hear Unity Ads events; every method has an empty
 * default, so implementers override only what they need.
 */
package me.gld4.offerwalls.common.interfaces

import com.unity3d.ads.UnityAds

interface UnityAdsListener {
    fun onUnityAdsStart(placementId: String) {

    }

    fun onUnityAdsSuccessfullyFinish() {

    }

    fun onUnityAdsSkippedFinish() {

    }

    fun onUnityAdsErrorFinish() {

    }

    fun onUnityAdsError(unityAdsError: UnityAds.UnityAdsError, placementId: String) {

    }

    fun onUnityAdsReady(placementId: String) {

    }
}
