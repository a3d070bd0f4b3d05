/*
 * Shows a dialog listing offer-wall providers and opens the offer wall of the one the user picks.
 * attach keeps the activity and reads whether the dialog was showing when state was saved. update
 * then stores the providers and reshows the dialog when it is showing or that flag is set, so the
 * dialog comes back after the activity is recreated. setProviders must run before
 * showOfferWallChooseDialog, because providers is lateinit; the dialog is built once and reused,
 * with its click listener and data replaced on each show.
 */
package me.ralronex.common.gui.components

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast

import timber.log.Timber

import me.ralronex.common.R
import me.ralronex.common.gui.adapters.OfferwallAdapter
import me.ralronex.common.gui.base.BaseComponent
import me.ralronex.common.gui.util.OffersDialog
import me.ralronex.common.util.toast
import me.ralronex.common.util.helpers.reportEventMetric
import me.ralronex.common.util.helpers.asString
import me.gld4.offerwalls.common.base.OfferProviderBaseController

class OfferwallsComponent : BaseComponent() {

    private var activity: Activity? = null
    /**
     * Throws after detach, because activity is then null.
     */
    private val context: Context
        get() = activity!!
    private lateinit var offersDialog: OffersDialog
    /**
     * Set from the saved bundle and cleared once the dialog has been shown again.
     */
    private var requireShowDialogAfterChange = false
    private lateinit var providers: List<OfferProviderBaseController>

    /**
     * False until the dialog has been built for the first time.
     */
    val isShowing : Boolean
        get() {
            if (::offersDialog.isInitialized) {
                if (this.offersDialog.isShowing)
                    return true
            }
            return false
        }

    override fun attach(activity: Activity, view: View, savedInstanceState: Bundle?) {
        this.activity = activity
        savedInstanceState?.let {
            requireShowDialogAfterChange = savedInstanceState.getBoolean("offerwallDialogShowing",false)
        }
    }

    override fun detach() {
        activity = null
        if (isShowing)
            offersDialog.dismiss()
    }

    /**
     * Stores whether the dialog is visible, so the next attach can ask update to show it again.
     */
    override fun onSaveInstanceState(bundle: Bundle) {
        bundle.putBoolean("offerwallDialogShowing", isShowing)
        super.onSaveInstanceState(bundle)
    }

    fun update(providers: List<OfferProviderBaseController>) {
        Timber.d("start updating dialog")
        if (isShowing || requireShowDialogAfterChange) {
            setProviders(providers)
            // If the activity was cleared by detach, nothing is shown, but the providers are still
            // stored.
            activity?.runOnUiThread {
                showOfferWallChooseDialog(false)
            }
        }
    }

    private fun showOfferWall(offersProvider: OfferProviderBaseController) {
        // The intent is requested even for a provider that is not initialized; an initialized
        // provider with no intent falls back to showOfferWall.
        val offerWallIntent = offersProvider.getOfferWallIntent(activity)

        if (offersProvider.isInitialized) {
            if (offerWallIntent != null)
                context.startActivity(offerWallIntent)
            else
                offersProvider.showOfferWall(activity!!)
            // The metric name is built from the provider name, for example "show_offers_X" on
            // success or "show_offers_X_error" when the provider is not initialized.
            reportEventMetric("show_offers_${offersProvider.name}")
        } else {
            reportEventMetric("show_offers_${offersProvider.name}_error")
            context.toast(R.string.main_event_offers_not_ready_message)
        }
    }

    fun setProviders(providers: List<OfferProviderBaseController>){
        this.providers = providers
        Timber.d("finish setting providers:\n${providers.map { it.prettyName }}")
    }

    /**
     * update passes false, so reshowing the dialog after a change is not counted as a new metric
     * event.
     */
    fun showOfferWallChooseDialog(sendEvent: Boolean = true) {
        Timber.d("start showing dialog with ${providers.size} providers")
        // The click listener captures this local list, so indexes match the rows shown even if
        // setProviders replaces the field later.
        val providers = providers
        val data = mutableListOf<OfferwallAdapter.OfferwallData>()
        providers.indices.forEach {
            data.add(OfferwallAdapter.OfferwallData(providers[it].prettyName, providers[it].isOfferwallAvailable))
        }

        // Building the dialog reads context, so the component must be attached.
        if (!::offersDialog.isInitialized) {
            offersDialog = OffersDialog.Builder()
                    .setTitle(R.string.choose_offer_wall.asString())
                    .canceledOnTouchOutside(true)
                    .build(context)
        }
        offersDialog.setOnItemClickListener(object : OffersDialog.OnItemClickListener {
            override fun onClick(which: Int) {
                // An index past the list or an unavailable provider gives an error toast; the
                // dialog is dismissed in both cases.
                if (which < providers.size && providers[which].isOfferwallAvailable)
                    showOfferWall(providers[which])
                else
                    Toast.makeText(context, R.string.offers_loading_error, Toast.LENGTH_LONG).show()
                this@OfferwallsComponent.offersDialog.dismiss()
            }
        })
        offersDialog.setData(data)
        offersDialog.show()
        this.requireShowDialogAfterChange = false
        if (sendEvent)
            reportEventMetric("show_offerwalls")
    }
}
