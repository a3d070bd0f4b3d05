/*
 * Wraps the AdGateMedia offer-wall SDK. Init stores the wall code from the "appId" credential and
 * the user id, fetches the SDK singleton once, and reports success only when a wall code is
 * present. prepareOfferwall loads the wall on the UI thread and records readiness from the load
 * callbacks. Showing the wall clears readiness in its callback and starts another load, so the
 * wall is reloaded after each showing. No intent is offered and video is not supported.
 */
package me.gld4.offerwalls.common.controllers

import android.app.Activity
import android.content.Intent
import com.adgatemedia.sdk.classes.AdGateMedia
import com.adgatemedia.sdk.network.OnOfferWallLoadFailed
import com.adgatemedia.sdk.network.OnOfferWallLoadSuccess
import me.gld4.offerwalls.common.OfferProvider
import me.gld4.offerwalls.common.base.OfferProviderBaseController

class AdGateController : OfferProviderBaseController() {
	
	override val offerwallKind = OfferProvider.ADGATE
	
	private var adGate: AdGateMedia? = null
	private var userId: String? = null
	
	override fun isNewCredentials(credentials: Map<String, String>?): Boolean {
		// Credentials count as new when no wall code is stored yet or when the "appId" entry
		// differs from it.
		return wallCode == null || wallCode != credentials!!["appId"]
	}
	
	@Throws(Throwable::class)
	override fun init(context: Activity, userId: String?, credentials: Map<String, String>?) {
		init(context, userId, credentials!!["appId"])
	}
	
	private var wallCode: String? = null
	private var offerwallReady = false
	
	override val isOfferwallAvailable: Boolean
		get() = adGate != null && offerwallReady
	
	@Throws(Throwable::class)
	fun init(context: Activity, userId: String?, wallCode: String?) {
		this.wallCode = wallCode
		this.userId = userId
		if (adGate == null) {
			// First time initialisation
			adGate = AdGateMedia.getInstance()
			adGate!!.setDebugMode(true)
		}
		// A missing wall code reports a failed init, which leaves isInitialized false.
		notifyInitDone(this.wallCode != null)
	}
	
	/**
	 * This relies on init having run, since adGate and wallCode are dereferenced with !!.
	 */
	override fun prepareOfferwall(context: Activity?) {
		context?.runOnUiThread {
			isOfferwallLoading = true
			adGate!!.loadOfferWall(
				context, wallCode!!, userId, HashMap(),
				OnOfferWallLoadSuccess {
					offerwallReady = true
					isOfferwallLoading = false
					notifyOfferwallAvailable(true)
				},
				OnOfferWallLoadFailed {
					offerwallReady = false
					isOfferwallLoading = false
					notifyOfferwallAvailable(false)
				})
		}
	}
	
	override fun showOfferWall(context: Activity) {
		adGate!!.showOfferWall(context) {
			offerwallReady = false
			notifyOfferwallAvailable(false)
			prepareOfferwall(context)
		}
	}
	
	override fun getOfferWallIntent(context: Activity?): Intent? {
		return null
	}
	
	override val isOfferwallSupported: Boolean
		get() = true
	
	override val isVideoAvailable: Boolean
		get() = false
	
	override val isVideoSupported: Boolean
		get() = false
	
	override fun showVideo(context: Activity?) {
	
	}
}
