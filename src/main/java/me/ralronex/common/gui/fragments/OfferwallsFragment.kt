/*
 * Shows a screen of offerwall provider tiles and opens the chosen provider's offerwall. The
 * fragment takes the singleton OfferProviderManager in onAttach, forwards its own lifecycle events
 * to it, and listens for its callbacks. Each callback, resume and swipe-to-refresh re-runs
 * updateOfferwalls, which takes a snapshot of the initialized providers and writes the one at
 * index i into slot i of eight fixed view groups, using OFFERWALL_CONTENT_MAP for the title and
 * icon. A tap goes through showOfferWall, which may first stop at a confirmation dialog for ADJOE
 * and then run again with force set.
 */
package me.ralronex.common.gui.fragments

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.unity3d.ads.UnityAds

import me.ralronex.common.R
import me.ralronex.common.config.AppConfig
import me.ralronex.common.config.BString
import me.ralronex.common.config.uifc.UIFlavorConfig
import me.ralronex.common.gui.base.BaseFragment
import me.ralronex.common.gui.util.dialogs.alert
import me.ralronex.common.util.helpers.asFormattedString
import me.ralronex.common.util.helpers.asString
import me.ralronex.common.util.helpers.hide
import me.ralronex.common.util.helpers.reportEventMetric
import me.ralronex.common.util.helpers.show
import me.ralronex.common.util.helpers.showIf
import me.ralronex.common.util.safeGet
import me.ralronex.common.util.startWebviewActivity
import me.ralronex.common.util.toast
import me.gld4.offerwalls.common.OfferProvider
import me.gld4.offerwalls.common.OfferProviderManager
import me.gld4.offerwalls.common.base.OfferProviderBaseController
import me.gld4.offerwalls.common.controllers.UnityAdsController
import me.gld4.offerwalls.common.interfaces.UnityAdsListener

import timber.log.Timber

/**
 * Implements the manager's OfferCallback and ContentReadyListener, so the manager's init,
 * availability and content-ready events come back here and redraw the tiles.
 */
class OfferwallsFragment : BaseFragment(
    R.layout.fragment_offerwall, BString.offersButtonTextString()
), OfferProviderBaseController.OfferCallback,
    OfferProviderBaseController.ContentReadyListener {

    /**
     * Assigned in onAttach. Every later lifecycle method and initUI reads it, so none of them may
     * run before attach.
     */
    private lateinit var offerManager: OfferProviderManager

    /**
     * Set in initUI. It stays null until then, which showUnityVideo and onDestroy rely on.
     */
    private var unityAdsController: UnityAdsController? = null

    /**
     * Snapshot from the last updateOfferwalls pass. Its order decides which slot each provider
     * fills.
     */
    private var providers: List<OfferProviderBaseController> = listOf()

    /**
     * The three finish variants (success, error, skipped) all go to the single onUnityAdsFinish
     * handler. The other events keep the interface's default behaviour.
     */
    private val unityAdsListener = object : UnityAdsListener {
        override fun onUnityAdsError(error: UnityAds.UnityAdsError, placementId: String) {
            super.onUnityAdsError(error, placementId)
        }

        override fun onUnityAdsReady(placementId: String) {
            super.onUnityAdsReady(placementId)
        }

        override fun onUnityAdsStart(placementId: String) {
            super.onUnityAdsStart(placementId)
        }

        override fun onUnityAdsSuccessfullyFinish() {
            onUnityAdsFinish()
        }

        override fun onUnityAdsErrorFinish() {
            onUnityAdsFinish()
        }

        override fun onUnityAdsSkippedFinish() {
            onUnityAdsFinish()
        }
    }

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        // The plain cast requires the manager to return a UnityAdsController for UNITYADS. Any
        // other result, null included, throws here.
        unityAdsController =
            offerManager.getProviderController(OfferProvider.UNITYADS) as UnityAdsController

        unityAdsController?.addExternalListener(unityAdsListener)

        updateOfferwalls()

        // A pull re-renders from the manager's current state without waiting for any provider, so
        // the spinner is cleared right after the synchronous redraw.
        requireView().findViewById<SwipeRefreshLayout>(R.id.offerwall_swipe_refresh)
            ?.setOnRefreshListener {
                updateOfferwalls()

                requireView().findViewById<SwipeRefreshLayout>(R.id.offerwall_swipe_refresh)
                    ?.let { it.isRefreshing = false }
            }

    }

    private fun updateOfferwalls() {
        // Copied into a new ArrayList so that later changes to the manager's list cannot shift
        // indices during this pass.
        providers = ArrayList(offerManager.initedOfferProviders)

        // The global spinner and the main content are exclusive: the spinner shows only while no
        // provider is initialized.
        requireView().findViewById<ProgressBar>(R.id.progress_bar)
            ?.showIf(providers.isEmpty())
        requireView().findViewById<TextView>(R.id.offerwall_title_tv)
            ?.showIf(providers.isNotEmpty())
        requireView().findViewById<ConstraintLayout>(R.id.offerwall_main_content_cl)
            ?.showIf(providers.isNotEmpty())

        // The hint needs providers and a non-blank tip video id. The click handler checks the id
        // again at click time, because AppConfig may change after rendering.
        requireView().findViewById<TextView>(R.id.offerwall_hint_tv)?.showIf(
            providers.isNotEmpty() && AppConfig.offerwallTipVideoId?.isNotBlank() == true
        )
        requireView().findViewById<TextView>(R.id.offerwall_hint_tv)?.setOnClickListener {
            val videoId = AppConfig.offerwallTipVideoId
            if (!videoId.isNullOrBlank()) {
                startWebviewActivity(
                    R.string.main_youtube_video_url_mask.asFormattedString(videoId)
                )
            }
        }

        // Eight slot groups, each ordered as container, title, icon, progress bar. The code below
        // uses indices 0 to 3 in that order. Providers beyond the eighth get no slot.
        val offerSlotsViews = listOf(
            listOf(
                requireView().findViewById<ConstraintLayout>(R.id.first_task_cl),
                requireView().findViewById<TextView>(R.id.first_task_title_tv),
                requireView().findViewById<ImageView>(R.id.first_task_icon_iv),
                requireView().findViewById<ProgressBar>(R.id.first_task_pb),
            ),
            listOf(
                requireView().findViewById<ConstraintLayout>(R.id.second_task_cl),
                requireView().findViewById<TextView>(R.id.second_task_title_tv),
                requireView().findViewById<ImageView>(R.id.second_task_icon_iv),
                requireView().findViewById<ProgressBar>(R.id.second_task_pb),
            ),
            listOf(
                requireView().findViewById<ConstraintLayout>(R.id.third_task_cl),
                requireView().findViewById<TextView>(R.id.third_task_title_tv),
                requireView().findViewById<ImageView>(R.id.third_task_icon_iv),
                requireView().findViewById<ProgressBar>(R.id.third_task_pb),
            ),
            listOf(
                requireView().findViewById<ConstraintLayout>(R.id.fourth_task_cl),
                requireView().findViewById<TextView>(R.id.fourth_task_title_tv),
                requireView().findViewById<ImageView>(R.id.fourth_task_icon_iv),
                requireView().findViewById<ProgressBar>(R.id.fourth_task_pb),
            ),
            listOf(
                requireView().findViewById<ConstraintLayout>(R.id.fifth_task_cl),
                requireView().findViewById<TextView>(R.id.fifth_task_title_tv),
                requireView().findViewById<ImageView>(R.id.fifth_task_icon_iv),
                requireView().findViewById<ProgressBar>(R.id.fifth_task_pb),
            ),
            listOf(
                requireView().findViewById<ConstraintLayout>(R.id.sixth_task_cl),
                requireView().findViewById<TextView>(R.id.sixth_task_title_tv),
                requireView().findViewById<ImageView>(R.id.sixth_task_icon_iv),
                requireView().findViewById<ProgressBar>(R.id.sixth_task_pb),
            ),
            listOf(
                requireView().findViewById<ConstraintLayout>(R.id.seventh_task_cl),
                requireView().findViewById<TextView>(R.id.seventh_task_title_tv),
                requireView().findViewById<ImageView>(R.id.seventh_task_icon_iv),
                requireView().findViewById<ProgressBar>(R.id.seventh_task_pb),
            ),
            listOf(
                requireView().findViewById<ConstraintLayout>(R.id.eleventh_task_cl),
                requireView().findViewById<TextView>(R.id.eleventh_task_title_tv),
                requireView().findViewById<ImageView>(R.id.eleventh_task_icon_iv),
                requireView().findViewById<ProgressBar>(R.id.eleventh_task_pb),
            )
        )

        // With more than six known offerwalls the rows are laid out in quarters instead of thirds
        val layoutInQuarters =
            providers.count { OFFERWALL_CONTENT_MAP[it.offerwallKind] != null } > 6

        // For example, seven providers with a map entry give guidelines at 0.25, 0.5 and 0.75. Six
        // or fewer give 0.33, 0.66 and 1. Providers without a map entry do not count.
        if (layoutInQuarters) {
            requireView().findViewById<Guideline>(R.id.guideline_first_hor_center)
                ?.setGuidelinePercent(0.25f)
            requireView().findViewById<Guideline>(R.id.guideline_second_hor_center)
                ?.setGuidelinePercent(0.5f)
            requireView().findViewById<Guideline>(R.id.guideline_third_hor_center)
                ?.setGuidelinePercent(0.75f)
        } else {
            requireView().findViewById<Guideline>(R.id.guideline_first_hor_center)
                ?.setGuidelinePercent(0.33f)
            requireView().findViewById<Guideline>(R.id.guideline_second_hor_center)
                ?.setGuidelinePercent(0.66f)
            requireView().findViewById<Guideline>(R.id.guideline_third_hor_center)
                ?.setGuidelinePercent(1f)
        }

        // Slot i always takes providers[i], not the i-th displayable provider. A provider that is
        // skipped leaves its own slot empty and does not move later providers up.
        offerSlotsViews.forEachIndexed { i, viewsGroup ->
            val providerController = providers.safeGet(i)
            val currentContentConfig = OFFERWALL_CONTENT_MAP[providerController?.offerwallKind]

            // A null from safeGet, a kind missing from OFFERWALL_CONTENT_MAP, or an unsupported
            // offerwall all reset the slot. A slot reused by an earlier render then keeps no stale
            // title, icon, listener or disabled state.
            if (providerController == null || currentContentConfig == null || !providerController.isOfferwallSupported) {
                viewsGroup[0].hide()
                viewsGroup[0].isEnabled = true
                viewsGroup[0].setOnClickListener(null)

                (viewsGroup[1] as? TextView)?.setText("")
                (viewsGroup[2] as? ImageView)?.setImageResource(0)

                // The slot's progress bar is shown again on reset, so a later render starts from
                // the loading state.
                viewsGroup[3].show()
                return@forEachIndexed
            }

            if (offerSlotsViews.size > i) {
                viewsGroup[0].show()
                // Enabled mirrors availability at render time. invalidate asks for a redraw so the
                // enabled look updates.
                viewsGroup[0].isEnabled = providerController.isOfferwallAvailable
                viewsGroup[0].invalidate()

                viewsGroup[0].setOnClickListener {
                    // Availability is checked again at tap time, because a provider can lose its
                    // offerwall after the last render. In that case the tap only shows a toast.
                    if (providerController.isOfferwallAvailable) {
                        showOfferWall(providerController)
                    } else {
                        Toast.makeText(
                            context,
                            R.string.offers_loading_error,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                (viewsGroup[1] as? TextView)?.setText(currentContentConfig.first.asString())
                (viewsGroup[2] as? ImageView)?.setImageResource(currentContentConfig.second)

                val progressBarView = viewsGroup[3]
                // The per-slot spinner appears only while the offerwall is unavailable and the
                // device is not in landscape. In landscape an unavailable tile shows no spinner.
                progressBarView.showIf(
                    !providerController.isOfferwallAvailable
                            && resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
                )
            }
        }
    }

    /**
     * With force set, the ADJOE confirmation is skipped. The dialog's positive button uses this,
     * so confirming does not open the dialog again.
     */
    internal fun showOfferWall(offersProvider: OfferProviderBaseController, force: Boolean = false) {
        if (!force) {
            if (!checkAdjoeWarning(offersProvider)) return
        }
        // The intent is requested before the initialization check, so it is fetched even for a
        // provider that then takes the error branch.
        val offerwallIntent = offersProvider.getOfferWallIntent(activity)
        if (offersProvider.isInitialized) {
            if (offerwallIntent != null) {
                context?.startActivity(offerwallIntent)
            } else {
                // When the provider gives no intent, the provider shows its offerwall itself. This
                // happens only while the app process is at least STARTED, and otherwise nothing
                // opens.
                val lifecycle = ProcessLifecycleOwner.get().lifecycle
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    offersProvider.showOfferWall(requireActivity())
                }
            }
            // Reported for any initialized provider, including the case where the process was not
            // started and nothing was shown.
            reportEventMetric("show_offers_${offersProvider.name}")
        } else {
            // An uninitialized provider gets an error metric and a toast instead of an offerwall.
            reportEventMetric(
                "show_offers_${offersProvider.name}_error",
            )
            context?.toast(R.string.main_event_offers_not_ready_message)
        }
    }

    /**
     * Returns true to let the caller go on. It returns false, after showing the dialog, only for
     * ADJOE when AppConfig.adjoeMultiplier is set. Any other kind, or a null multiplier, passes
     * straight through.
     */
    private fun checkAdjoeWarning(opc: OfferProviderBaseController): Boolean {
        return AppConfig.adjoeMultiplier.let { adjoeMultiplier ->
            if (opc.offerwallKind == OfferProvider.ADJOE && adjoeMultiplier != null) {
                alert(R.style.DialogStyle) {
                    setTitle(R.string.adjoe_warning_title.asString())
                    setMessage(BString.adjoeWarningText(adjoeMultiplier))
                    positiveButton(R.string.play.asString()) { showOfferWall(opc, true) }
                }.show()
                false
            } else {
                true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adds the offerwall-specific UI flavor configs to the base fragment's uifcs list once per
        // fragment creation.
        uifcs.addAll(UIFlavorConfig.offerwallsUifc)
    }

    override fun onStart() {
        super.onStart()
        // Called after super, so the manager starts once the fragment has started.
        offerManager.onStart(requireActivity())
    }

    /**
     * The callback is registered here and removed in onDetach and again in onDestroy.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The manager is fetched and the callback registered on attach, so callbacks can arrive
        // before initUI has run.
        offerManager = OfferProviderManager.getInstance()
        offerManager.setFullInit(true)
        offerManager.addOfferCallback(this)
    }

    override fun onDetach() {
        super.onDetach()

        offerManager.removeOfferCallback(this)
    }

    override fun onResume() {
        super.onResume()

        // On each resume the manager resumes first, then the tiles are redrawn and idle providers
        // are prepared again.
        offerManager.onResume(requireActivity())
        offerManager.dismissContentShowingTJ()

        updateOfferwalls()
        prepareUnusedOfferwalls()
    }

    override fun onStop() {
        // The manager is stopped and paused before the base class handles onStop and onPause.
        offerManager.onStop(requireActivity())
        super.onStop()
    }

    override fun onPause() {
        offerManager.onPause(requireActivity())
        super.onPause()
    }

    override fun onDestroy() {
        // The Unity listener is removed only when the controller is not disabled. A controller
        // that is still null, because initUI never ran, is skipped.
        unityAdsController?.let {
            if (!it.disabled) {
                it.removeExternalListener(unityAdsListener)
            }
        }

        offerManager.removeOfferCallback(this)

        // Called before super.onDestroy, after this fragment's callback has been removed.
        offerManager.onDestroy()

        super.onDestroy()
    }

    /**
     * Works on a copy of the manager's list and prepares only providers that are initialized, not
     * loading and not already available. A provider that is already loading or ready is not asked
     * again.
     */
    private fun prepareUnusedOfferwalls() {
        val offerControllers = ArrayList(offerManager.initedOfferProviders)

        offerControllers.forEach { opc ->
            if (opc.isInitialized && !opc.isOfferwallLoading && !opc.isOfferwallAvailable) {
                opc.prepareOfferwall(requireActivity())
            }
        }
    }

    /**
     * The non-null assertion means this may only be called after initUI has assigned the
     * controller.
     */
    fun showUnityVideo() {
        unityAdsController!!.showVideo(requireActivity())
    }

    /**
     * On success the provider prepares both its offerwall and its video. The tiles are redrawn
     * through doOnUi whether or not init succeeded, so a failed provider still updates its slot.
     */
    override fun onInitDone(opc: OfferProviderBaseController, success: Boolean) {
        Timber.d("initialization one of provider(${opc.prettyName}) done with success=$success")
        if (success) {
            Timber.d("provider(${opc.prettyName}) starts preparing")
            opc.prepareOfferwall(requireActivity())
            opc.prepareVideo(requireActivity())
        }
        doOnUi { updateOfferwalls() }
    }

    /**
     * The available flag is not read. Any availability change simply triggers a full redraw.
     */
    override fun onOfferwallAvailable(opc: OfferProviderBaseController, available: Boolean) {
        Timber.d("provider(${opc.prettyName}) has available offerwall")
        doOnUi { updateOfferwalls() }
    }

    override fun onContentReady(opc: OfferProviderBaseController) {
        Timber.d("provider(${opc.prettyName}) send onContentReady")
        doOnUi { updateOfferwalls() }
    }

    private fun onUnityAdsFinish() {}

    override fun onVideoAvailable(opc: OfferProviderBaseController, available: Boolean) {}

    companion object {
        const val TAG = "OFFERWALLS"

        /**
         * Each kind maps to a pair: the first element is the title string resource and the second
         * is the icon drawable. A kind missing here, such as UNITYADS, never gets a tile.
         */
        private val OFFERWALL_CONTENT_MAP = mapOf(
            OfferProvider.AYET to (R.string.magic_tasks to R.drawable.onb_ic_magical_task),
            OfferProvider.ADGATE to (R.string.royal_tasks to R.drawable.onb_ic_royal_task),
            OfferProvider.TAPJOY to (R.string.diamond_tasks to R.drawable.onb_ic_diamond_task),
            OfferProvider.TAPRESEARCH to (R.string.special_tasks to R.drawable.onb_ic_bronze_task),
            OfferProvider.FYBER to (R.string.silver_tasks to R.drawable.onb_ic_silver_task),
            OfferProvider.ADGEM to (R.string.more_tasks to R.drawable.onb_ic_platinum_task),
            OfferProvider.INBRAIN to (R.string.pearl_tasks to R.drawable.onb_ic_pearl_task),
            OfferProvider.ADJOE to (R.string.emerald_tasks to R.drawable.onb_ic_emerald_task),
            OfferProvider.MINI_GAMES to (R.string.ruby_tasks to R.drawable.onb_ic_ruby_task)
        )

        /**
         * Factory for the fragment. It takes no arguments, because all state comes from the
         * manager after attach.
         */
        fun create(): OfferwallsFragment {
            return OfferwallsFragment()
        }
    }
}
