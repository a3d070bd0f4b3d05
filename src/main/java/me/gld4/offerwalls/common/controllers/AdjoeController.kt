/*
 * Wraps the Adjoe SDK as an offer-wall-only provider. Init keeps the activity, reads "appKey" and
 * "appId" (the latter passed on as the API secret), and starts the SDK, which answers through
 * onInitialisationFinished or onInitialisationError. Missing values fail the init at once. The
 * offer wall is shown by launching the SDK's intent, and a failed launch sets forceDisabled, which
 * turns off both support and availability. destroy drops the kept context.
 */
package me.gld4.offerwalls.common.controllers

import android.app.Activity
import android.content.Context
import android.content.Intent
import io.adjoe.sdk.Adjoe
import io.adjoe.sdk.AdjoeInitialisationListener
import me.gld4.offerwalls.common.OfferProvider
import me.gld4.offerwalls.common.base.OfferProviderBaseController

class AdjoeController : OfferProviderBaseController(), AdjoeInitialisationListener {
	
	override val offerwallKind = OfferProvider.ADJOE
	
	private var appKey: String? = null
	private var apiSecret: String? = null
	
	override fun isNewCredentials(credentials: Map<String, String>?): Boolean {
		// Any credentials set counts as new here.
		return true
	}
	
	@Throws(Throwable::class)
	override fun init(context: Activity, userId: String?, credentials: Map<String, String>?) {
		this.context = context
		init(context, userId, credentials!!["appKey"], credentials["appId"])
	}
	
	override val isVideoSupported: Boolean
		get() = false
	
	override val isVideoAvailable: Boolean
		get() = false
	
	override fun showVideo(context: Activity?) {
	}
	
	override val isOfferwallSupported: Boolean
		get() = !forceDisabled
	
	@Suppress("MemberVisibilityCanBePrivate")
	override val isOfferwallAvailable: Boolean get() {
		return if (context != null)
			// With a kept context, the SDK's own state decides. After destroy, only this
			// controller's init flag and forceDisabled decide.
			Adjoe.isInitialized() && !forceDisabled && Adjoe.canShowOfferwall(context!!)
		else
			isInitialized && !forceDisabled
	}
	
	var forceDisabled = false
	
	@Throws(Throwable::class)
	fun init(context: Activity, userId: String?, appKey: String?, apiSecret: String?) {
		this.appKey = appKey
		this.apiSecret = apiSecret
		if (apiSecret == null || appKey == null)
			notifyInitDone(false)
		else {
			val options = Adjoe.Options().setUserId(userId)
			Adjoe.init(context, appKey, options, this)
		}
	}
	
	override fun destroy() {
		super.destroy()
		context = null
	}
	
	override fun showOfferWall(context: Activity) {
		try {
			isOfferwallLoading = true
			context.startActivity(Adjoe.getOfferwallIntent(context))
			isOfferwallLoading = false
		} catch (e: Exception) {
			forceDisabled = true
			isOfferwallLoading = false
		}
	}
	
	private var context: Context? = null
	
	override fun getOfferWallIntent(context: Activity?): Intent? {
		return null
	}
	
	override fun onInitialisationFinished() {
		notifyInitDone(true)
	}
	
	override fun onInitialisationError(exception: Exception?) {
		notifyInitDone(false)
	}
}
