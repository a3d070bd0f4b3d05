/*
 * Holds the shared state and callback fan-out for an offer-wall provider. The public five-argument
 * init stores the content listener and the callback list, clears isInitialized, then hands off to
 * the subclass's abstract init. Subclasses later report results through notifyInitDone,
 * notifyVideoAvailable and notifyOfferwallAvailable. Each of these walks the callback list under a
 * lock on it and skips null entries. By default prepareVideo and prepareOfferwall only report the
 * current availability, so a provider with nothing to load answers at once.
 */
package me.gld4.offerwalls.common.base

import android.app.Activity
import android.content.Intent
import me.gld4.offerwalls.common.OfferProvider
import timber.log.Timber

abstract class OfferProviderBaseController {
	
	val TAG = javaClass.name
	
	lateinit var prettyName: String
	abstract val offerwallKind: OfferProvider
	
	var name: String? = null
	
	protected var contentReadyListener: ContentReadyListener? = null
	
	var disabled = false
	var failed = false
	
	var isInitialized = false
	/**
	 * Kotlin would name this property's setter setOfferwallLoading, which clashes on the JVM with
	 * the function below, so the setter is renamed.
	 */
	@set:JvmName("updateOfferwallLoading")
	var isOfferwallLoading = false

	fun setOfferwallLoading(loading: Boolean) {
		isOfferwallLoading = loading
	}
	
	private var callbacks: List<OfferCallback?> = mutableListOf()
	
	open fun isNewCredentials(credentials: Map<String, String>?): Boolean { return true }
	
	fun init(
		context: Activity,
		userId: String?,
		credentials: Map<String, String>?,
		cb: List<OfferCallback?>,
		listener: ContentReadyListener? = null
	) {
		try {
			contentReadyListener = listener
			synchronized(callbacks) { callbacks = cb }
			// This stays false until the subclass reports success through notifyInitDone.
			isInitialized = false
			init(context, userId, credentials)
		} catch (t: Throwable) {
			// A throwing subclass init becomes onInitDone(false), which also sets failed.
			Timber.d(TAG + " Provider failed " + t)
			notifyInitDone(false)
		}
	}
	@Throws(Throwable::class)
	abstract fun init(context: Activity, userId: String?, credentials: Map<String, String>?)
	
	abstract val isVideoSupported: Boolean
	abstract val isVideoAvailable: Boolean
	
	open fun start(context: Activity?) {}
	open fun stop(context: Activity?) {}
	open fun pause(context: Activity?) {}
	open fun resume(context: Activity?) {}
	
	open fun prepareVideo(context: Activity?) {
		notifyVideoAvailable(isVideoAvailable)
	}
	abstract fun showVideo(context: Activity?)
	
	abstract val isOfferwallSupported: Boolean
	abstract val isOfferwallAvailable: Boolean
	
	open fun prepareOfferwall(context: Activity?) {
		notifyOfferwallAvailable(isOfferwallAvailable)
	}
	abstract fun showOfferWall(context: Activity)
	
	abstract fun getOfferWallIntent(context: Activity?): Intent?
	interface ContentReadyListener {
		fun onContentReady(opc: OfferProviderBaseController)
	}
	interface OfferCallback {
		fun onInitDone(opc: OfferProviderBaseController, success: Boolean)
		fun onVideoAvailable(opc: OfferProviderBaseController, available: Boolean)
		fun onOfferwallAvailable(opc: OfferProviderBaseController, available: Boolean)
	}
	open fun destroy() {}
	
	protected fun notifyInitDone(success: Boolean) {
		// Both flags are set before the callbacks run, so listeners that read them see the
		// outcome.
		isInitialized = success
		failed = !success
		synchronized(callbacks) {
			callbacks.forEach { cb ->
				cb?.onInitDone(
					this,
					success
				)
			}
		}
	}
	
	protected fun notifyVideoAvailable(available: Boolean) {
		synchronized(callbacks) {
			callbacks.forEach { cb ->
				cb?.onVideoAvailable(
					this,
					available
				)
			}
		}
	}
	fun notifyOfferwallAvailable(available: Boolean) {
		isOfferwallLoading = false
		synchronized(callbacks) {
			callbacks.forEach { cb ->
				cb?.onOfferwallAvailable(
					this,
					available
				)
			}
		}
	}
}
