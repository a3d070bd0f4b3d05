/*
 * Base fragment that ties a shared offer-provider manager and a Unity ad component to the fragment
 * lifecycle and feeds provider callbacks into an offerwall list component. onAttach fetches the
 * manager and registers this fragment as its callback; the later lifecycle methods forward to it,
 * and onStart and onStop subscribe and unsubscribe the ad state listener. A video request either
 * shows the ad, marks it timed out, or sets a waiting flag behind a loading dialog, which a
 * READY_TO_SHOW state or a 30-second timer clears, whichever comes first.
 */
package me.ralronex.common.gui.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.navigation.fragment.findNavController
import me.ralronex.common.R
import me.ralronex.common.config.BString
import me.ralronex.common.gui.activities.FragmentActivity
import me.ralronex.common.gui.activities.HelpActivity
import me.ralronex.common.gui.components.OfferwallsComponent
import me.ralronex.common.gui.components.UnityAdStateListener
import me.ralronex.common.gui.components.UnityAdStates
import me.ralronex.common.gui.components.UnityAdsComponent
import me.ralronex.common.gui.fragments.OfferwallsFragment
import me.ralronex.common.gui.util.dialogs.alert
import me.ralronex.common.gui.util.dialogs.checkedShowNoConnectionDialog
import me.ralronex.common.network.models.withdrawal.NotReadyReasonDto
import me.ralronex.common.util.helpers.reportEventMetric
import me.ralronex.common.util.lazyUnsafe
import me.gld4.offerwalls.common.OfferProviderManager
import me.gld4.offerwalls.common.base.OfferProviderBaseController
import me.gld4.offerwalls.common.base.OfferProviderBaseController.ContentReadyListener
import me.gld4.offerwalls.common.base.OfferProviderBaseController.OfferCallback
import timber.log.Timber
import java.util.concurrent.TimeUnit

abstract class BaseOfferFragment protected constructor(
	private val layoutId: Int, titleText: String
) : BaseFragment(layoutId, titleText), OfferCallback, ContentReadyListener {
	protected lateinit var offerManager: OfferProviderManager
	private val offerwallsComponent = OfferwallsComponent()
	/**
	 * Created on first use because its constructor reads offerManager, a lateinit field that
	 * throws UninitializedPropertyAccessException if read before onAttach assigns it.
	 */
	private val unityAdsComponent by lazyUnsafe {
		UnityAdsComponent(activity as BaseActivity, offerManager)
	}
	private val unityAdsListener = object : UnityAdStateListener {
		override fun handleStateChanges(changedStates: List<UnityAdStates>) {
			handleUnityStateChanges(changedStates)
		}
	}

	protected val unityAdsAvailable get() = unityAdsComponent.unityAdsAvailable
	protected val unityAdsDisabled get() = !unityAdsComponent.isUnityAdsEnabled

	protected var defaultHandler: Handler? = null
	/**
	 * 30 seconds, which is 30000 ms.
	 */
	private val adLoadingTimeout = TimeUnit.SECONDS.toMillis(30)
	/**
	 * 5 seconds, which is 5000 ms.
	 */
	private val adSkippedTimeout = TimeUnit.SECONDS.toMillis(5)
	/**
	 * Set only by the fallback branch of showUnityVideo; the READY_TO_SHOW handler and the timeout
	 * callback each check and clear it, so whichever runs second does nothing.
	 */
	private var isWaitingUnityAds = false

	/**
	 * Adding unityAdsComponent here forces its lazy creation, so this must run after onAttach.
	 */
	override fun initUI(view: View, savedInstanceState: Bundle?) {
		components.apply {
			add(offerwallsComponent)
			add(unityAdsComponent)
		}
	}

	override fun onStart() {
		super.onStart()
		unityAdsComponent.subscribe(unityAdsListener)
		offerManager.onStart(requireActivity())
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// Every later lifecycle call depends on this field.
		offerManager = OfferProviderManager.getInstance()
		defaultHandler = Handler()
		offerManager.setFullInit(true)
		offerManager.addOfferCallback(this)
	}

	override fun onResume() {
		super.onResume()
		offerManager.onResume(requireActivity())
		offerManager.dismissContentShowingTJ()
	}

	override fun onPause() {
		offerManager.onPause(requireActivity())
		super.onPause()
	}

	override fun onStop() {
		offerManager.onStop(requireActivity())
		// Unsubscribing here matches the subscribe in onStart, so ad state changes stop arriving
		// while the fragment is stopped.
		unityAdsComponent.unsubscribe(unityAdsListener)
		super.onStop()
	}

	override fun onDetach() {
		super.onDetach()
		offerManager.removeOfferCallback(this)
	}

	override fun onDestroy() {
		offerManager.onDestroy()
		super.onDestroy()
	}

	open fun showAdThresholdDialog() {
		doOnUi { (requireActivity() as? FragmentActivity)?.showLoadingDialog() }
	}

	open fun dismissAdThresholdDialog() {
		doOnUi { (requireActivity() as? FragmentActivity)?.dismissLoadingDialog() }
	}

	private fun showDialogForWaitingAd() {
		(requireActivity() as? BaseActivity)?.apply {
			doOnUi {
				showAdThresholdDialog()

				// Stop waiting for the ad once the loading timeout has passed
				defaultHandler?.postDelayed({
					if (isWaitingUnityAds) {
						isWaitingUnityAds = false
						dismissAdThresholdDialog()
						unityAdsComponent.setWaitingTimeOutState()
					}
				}, adLoadingTimeout)
			}
		}
	}

	/**
	 * Unlike the waiting dialog, this one has no flag check: it is dismissed unconditionally 5
	 * seconds later.
	 */
	private fun showDialogForSkippedAd() {
		showAdThresholdDialog()
		(requireActivity() as? BaseActivity)?.apply {
			doOnUi {
				defaultHandler?.postDelayed(
					{ dismissAdThresholdDialog() }, adSkippedTimeout
				)
			}
		}
	}

	/**
	 * Disabled is checked before available, so a disabled component goes straight to the timed-out
	 * state even if an ad is ready; otherwise an ad that is not ready yet starts the wait.
	 */
	fun showUnityVideo() {
		when {
			unityAdsDisabled -> unityAdsComponent.setWaitingTimeOutState()
			unityAdsAvailable -> unityAdsComponent.showUnityAd()
			else -> {
				isWaitingUnityAds = true
				showDialogForWaitingAd()
			}
		}
	}

	/**
	 * Each state in the batch is handled in order; READY_TO_SHOW acts only while waiting, then
	 * calls showUnityVideo again, which rechecks the disabled and available branches.
	 */
	protected open fun handleUnityStateChanges(changedStates: List<UnityAdStates>) {
		for (state in changedStates) {
			when (state) {
				UnityAdStates.READY_TO_SHOW ->
					if (isWaitingUnityAds) {
						isWaitingUnityAds = false
						dismissAdThresholdDialog()
						showUnityVideo()
					}

				UnityAdStates.AD_SKIPPED -> showDialogForSkippedAd()
				else -> {
				}
			}
		}
	}

	fun showOfferwallFragment() {
		Timber.d("start showing offerwall fragment")
		reportEventMetric("press_show_offerwalls")
		// A non-null result is treated as no connection; the lambda passed in re-enters this
		// method.
		if (checkedShowNoConnectionDialog({ showOfferwallFragment() }) != null) {
			Timber.d("cant show offerwall fragment - has no internet")
			return
		}
		if (offerManager.disabled) {
			Timber.d("cant show offerwall fragment - offer manager is disabled")
			alert {
				setTitleResource(R.string.main_event_attention_title)
				setMessage(BString.getWithdrawErrorMessageString(NotReadyReasonDto.FRAUD_ALERT))
				negativeButton(R.string.support_send_message) { context?.startActivity(
					Intent(context, HelpActivity::class.java)
				)
				}
			}.show()
			return
		}
		// If navigation through the nav graph throws, the fragment is swapped into R.id.container
		// by hand with a back stack entry named "OFFERWALLS".
		try {
			findNavController().navigate(R.id.nav_offers)
		} catch (e: Exception) {
			parentFragmentManager.beginTransaction().apply {
			replace(R.id.container, OfferwallsFragment.create())
			addToBackStack("OFFERWALLS")
			commit()
		}
		}
		// Reported after either navigation path, but not after the early returns above.
		reportEventMetric("Show Offerwalls")
	}

	override fun onInitDone(opc: OfferProviderBaseController, success: Boolean) {
		Timber.d("initialization one of provider(${opc.prettyName}) done with success=$success")
		// Failed inits are skipped, and so is a fragment that is no longer added, since
		// requireActivity would throw there.
		if (!success || !isAdded) return
		try {
			Timber.d("provider(${opc.prettyName}) starts preparing")
			opc.prepareOfferwall(requireActivity())
		} catch (e: Exception) {
			Timber.e(e, "provider(${opc.prettyName}) failed to prepare its offer wall")
		}
		// A failed offer wall still lets the video prepare.
		try {
			opc.prepareVideo(requireActivity())
		} catch (e: Exception) {
			Timber.e(e, "provider(${opc.prettyName}) failed to prepare its video")
		}
	}

	/**
	 * Whatever the value of available, the component is rebuilt from the manager's full list of
	 * inited providers, as in onContentReady.
	 */
	override fun onOfferwallAvailable(opc: OfferProviderBaseController, available: Boolean) {
		Timber.d("provider(${opc.prettyName}) has available offerwall")
		offerwallsComponent.update(offerManager.initedOfferProviders)
	}

	override fun onContentReady(opc: OfferProviderBaseController) {
		Timber.d("provider(${opc.prettyName}) send onContentReady")
		offerwallsComponent.update(offerManager.initedOfferProviders)
	}

	override fun onVideoAvailable(opc: OfferProviderBaseController, available: Boolean) {}
}
