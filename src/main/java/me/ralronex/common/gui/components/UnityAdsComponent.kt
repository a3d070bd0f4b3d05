/*
 * Tracks the state of a Unity Ads video and sends each change to subscribed UnityAdStateListener
 * objects. The offer manager callback reports video availability for the Unity controller, the
 * controller's external listener reports how a shown ad ended, and showUnityAd and
 * setWaitingTimeOutState set states directly. Each change is added to a shared list and delivered
 * as a batch; with no subscribers the list grows until the next subscribe flushes it. The
 * controller-based getters return false until attach has set the controller.
 */
package me.ralronex.common.gui.components

import android.app.Activity
import android.os.Bundle
import android.view.View

import me.ralronex.common.gui.base.BaseActivity
import me.ralronex.common.gui.base.BaseComponent
import me.ralronex.common.util.IObservable
import me.ralronex.common.util.Observer
import me.gld4.offerwalls.common.OfferProvider
import me.gld4.offerwalls.common.OfferProviderManager
import me.gld4.offerwalls.common.base.OfferProviderBaseController
import me.gld4.offerwalls.common.controllers.UnityAdsController
import me.gld4.offerwalls.common.interfaces.UnityAdsListener

class UnityAdsComponent(
  baseActivity: BaseActivity,
  private val offerManager: OfferProviderManager,
) : BaseComponent(), IObservable<UnityAdStateListener> {

  private var activity: BaseActivity? = baseActivity
  protected var unityAdsController: UnityAdsController? = null
  private val unityAdsListener = object : UnityAdsListener {
    override fun onUnityAdsSuccessfullyFinish() {
      unityState = UnityAdStates.AD_WATCHED
    }

    override fun onUnityAdsErrorFinish() {
      unityState = UnityAdStates.AD_ERROR
    }

    override fun onUnityAdsSkippedFinish() {
      unityState = UnityAdStates.AD_SKIPPED
    }
  }

  private val offerManagerVideoListener = object : OfferProviderBaseController.OfferCallback {
    override fun onInitDone(opc: OfferProviderBaseController, success: Boolean) {

    }

    override fun onVideoAvailable(opc: OfferProviderBaseController, available: Boolean) {
      if (opc is UnityAdsController) {
        unityState = if (available) UnityAdStates.READY_TO_SHOW else UnityAdStates.NOT_READY_TO_SHOW
      }
    }

    override fun onOfferwallAvailable(opc: OfferProviderBaseController, available: Boolean) {

    }
  }

  /**
   * Every assignment is recorded, including a repeat of the current value; the initial value does
   * not go through the setter.
   */
  private var unityState: UnityAdStates = UnityAdStates.NOT_READY_TO_SHOW
    set(value) {
      field = value
      unityStateChanges.add(field)
      notifyChanges()
    }

  private val unityStatesObserver = Observer<UnityAdStateListener>()

  val unityAdsAvailable: Boolean
    get() = unityAdsController?.let {
      !it.disabled && it.isVideoAvailable
    } ?: false

  val isUnityAdsEnabled: Boolean
    get() = unityAdsController?.let {
      !it.disabled
    } ?: false

  override fun attach(activity: Activity, view: View, savedInstanceState: Bundle?) {
    this.activity = activity as? BaseActivity
    offerManager.setFullInit(true)
    offerManager.addOfferCallback(offerManagerVideoListener)
    // The cast throws if the manager returns null or a controller of another type.
    unityAdsController =
      offerManager.getProviderController(OfferProvider.UNITYADS) as UnityAdsController
  }

  override fun detach() {
    activity = null
    offerManager.removeOfferCallback(offerManagerVideoListener)
    // Also when an ad kept the listener subscribed; the next subscribe adds it again.
    unityAdsController?.removeExternalListener(unityAdsListener)
  }

  override fun subscribe(listener: UnityAdStateListener) {
    unityStatesObserver.add(listener)
    // Hooks up the controller listener again and at once flushes any changes queued while no one
    // was subscribed.
    unityAdsController?.addExternalListener(unityAdsListener)
    notifyChanges()
  }

  override fun unsubscribe(listener: UnityAdStateListener) {
    // While an ad is playing, unsubscribe is ignored, so the listener still receives whether the
    // ad was watched, skipped or failed.
    if (unityState != UnityAdStates.AD_WATCHING) {
      unityStatesObserver.remove(listener)
      unityAdsController?.removeExternalListener(unityAdsListener)
    }
  }

  fun showUnityAd() {
    unityState = UnityAdStates.AD_WATCHING
    unityAdsController?.showVideo(activity)
  }

  fun setWaitingTimeOutState() {
    unityState = UnityAdStates.AD_WAITING_TIMEOUT
  }

  private fun notifyChanges() {
    synchronized(unityStateChanges) {
      // A copy is delivered, so clearing the shared list does not empty the listeners' batch; for
      // example, READY_TO_SHOW then AD_WATCHING set with no subscribers arrive together as one
      // list on the next subscribe.
      ArrayList(unityStateChanges).apply {
        if (this.isNotEmpty() && unityStatesObserver.hasSubscribers()) {
          unityStatesObserver.notify { it.handleStateChanges(this) }
          unityStateChanges.clear()
        }
      }
    }
  }

  companion object {
    /**
     * Shared by every instance, and seeded with NOT_READY_TO_SHOW so the first subscriber learns
     * the starting state.
     */
    var unityStateChanges: MutableList<UnityAdStates> =
      mutableListOf(UnityAdStates.NOT_READY_TO_SHOW)
  }
}
