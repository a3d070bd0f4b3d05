/*
 * Shows the user's balance and progress toward the minimum payout, and wires each menu button to a
 * navigation destination, an activity or the drawer. initUI fills the screen from the profile
 * cached in settings. Each onResume then reports any tracked promo and fetches the profile. The
 * answer redraws the same views through showProfile and raises the server's dialogs through
 * showMessages. On first creation, a to_screen argument can send the user straight to one
 * destination.
 */
package me.ralronex.common.gui.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.navigation.fragment.findNavController

import me.ralronex.common.R
import me.ralronex.common.config.AppConfig
import me.ralronex.common.config.BString
import me.ralronex.common.config.uifc.UIFlavorConfig
import me.ralronex.common.gui.activities.FragmentActivity
import me.ralronex.common.gui.activities.MainActivity
import me.ralronex.common.gui.activities.PromoOfferActivity
import me.ralronex.common.gui.base.BaseOfferFragment
import me.ralronex.common.gui.components.TwitchPlayerComponent
import me.ralronex.common.gui.util.dialogs.alert
import me.ralronex.common.gui.util.dialogs.showAttentionEventDialog
import me.ralronex.common.gui.util.dialogs.showSuccessEventDialog
import me.ralronex.common.gui.widget.updateWidget
import me.ralronex.common.network.Network
import me.ralronex.common.network.completeTrackedPromo
import me.ralronex.common.network.getProfile
import me.ralronex.common.util.IxriTecUtil
import me.ralronex.common.util.appName
import me.ralronex.common.util.fullCurrencyStr
import me.ralronex.common.util.safeStartActivity
import me.ralronex.common.util.helpers.asString
import me.ralronex.common.util.helpers.checkError
import me.ralronex.common.util.helpers.showIf
import me.ralronex.common.util.models.UserProfile
import me.ralronex.common.util.preferences.Preferences
import me.ralronex.common.util.preferences.UserPreferences

/**
 * The main menu: the balance, the way to the smallest payout, and the entries to the screens that
 * the profile enables.
 */
class MainMenuFragment : BaseOfferFragment(R.layout.fragment_main_menu, appName()) {
    /**
     * Maps each button id to a navigation destination. initUI gives every button here a listener
     * that calls open, so a new entry needs only its pair here and its button in the layout.
     */
    private val entries = mapOf(
        R.id.chest_btn to R.id.nav_chest,
        R.id.cashback_btn to R.id.nav_cashback,
        R.id.cybersport_btn to R.id.nav_cybersport,
        R.id.payouts_btn to R.id.nav_payouts,
        R.id.invite_btn to R.id.nav_invite,
        R.id.enter_code_btn to R.id.nav_enter_code
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uifcs.addAll(UIFlavorConfig.mainUifc)
    }

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        super.initUI(view, savedInstanceState)
        // Added only when supportCybersport is set, the same flag that shows cybersport_btn in
        // showProfile.
        if (AppConfig.supportCybersport) components.add(TwitchPlayerComponent())
        view.findViewById<TextView>(R.id.earn_btn).apply {
            text = BString.offersButtonTextString()
            setOnClickListener { showOfferwallFragment() }
        }
        view.findViewById<View>(R.id.video_btn).setOnClickListener { showUnityVideo() }
        view.findViewById<View>(R.id.blackmarket_btn).setOnClickListener {
            startActivity(
                Intent(requireContext(), FragmentActivity::class.java)
                    .putExtra("TAG", "BLACKMARKET")
                    .putExtra("PAY_SYSTEM", AppConfig.selectedPaySystem)
            )
        }
        // The drawer belongs to MainActivity; under any other host the cast yields null and the
        // tap does nothing.
        view.findViewById<View>(R.id.menu_btn).setOnClickListener { (activity as? MainActivity)?.openDrawer() }
        entries.forEach { (button, destination) ->
            view.findViewById<View>(button).setOnClickListener { open(destination) }
        }
        // Uses the profile cached in settings, so the balance shows before loadProfile answers in
        // onResume.
        showProfile(view, UserProfile.loadFromSettings())
        // The widget and notifications open the app on a screen of their own.
        if (savedInstanceState == null) {
            // Runs only on first creation, so a recreated fragment does not navigate again. EVENTS
            // leads to the payouts screen; a missing argument or any other value leaves the menu
            // in place.
            when (arguments?.getString("to_screen")) {
                "CHEST" -> open(R.id.nav_chest)
                "EVENTS" -> open(R.id.nav_payouts)
                "CASHBACK" -> open(R.id.nav_cashback)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        completeTrackedPromo()
        loadProfile()
    }

    private fun open(destination: Int) = findNavController().navigate(destination, navBundle(destination))

    /**
     * When checkError returns true the handler stops there, and the lambda handed to it calls
     * loadProfile again; body() is read only after that check.
     */
    private fun loadProfile(): Unit = doAsyncAndThenUi({ Network.getProfile(true, true, true) }) { response ->
        if (response.checkError(requireContext()) { loadProfile() }) return@doAsyncAndThenUi
        IxriTecUtil.onUserProfileResponse(response, null)
        updateWidget()
        // Read back from settings after onUserProfileResponse has handled the response, and then
        // used for the redraw, the events and the messages below.
        val user = UserProfile.loadFromSettings()
        showProfile(requireView(), user)
        IxriTecUtil.updateOfferManagerFromUserResponse(activity, offerManager, response.body()!!, this@MainMenuFragment)
        IxriTecUtil.processEvents(activity, user)
        showMessages(user)
    }

    /**
     * The server's maintenance and info messages, once a session; an info message with an offer
     * shows the promo offer. A newer version is told of until the user puts it off.
     */
    private fun showMessages(user: UserProfile) {
        // Checked on every profile load, so while needUpdate stays true the dialog comes back on
        // each resume. With no stored update URL, the update button only closes the dialog.
        if (user.needUpdate) alert(R.style.DialogStyle) {
            titleResource = R.string.update_title
            messageResource = R.string.update_message
            positiveButton(R.string.update_button) {
                Preferences.updateUrl.getString()?.let { requireContext().safeStartActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
            }
            negativeButton(R.string.update_later) { Preferences.updateDismissed.putBoolean(true) }
        }.show()
        // The viewed flag is set before the dialog shows, so a second load while the dialog is
        // open does not show it twice.
        IxriTecUtil.maintenanceMessage?.takeIf { !IxriTecUtil.isMaintenanceMessageViewed }?.let {
            IxriTecUtil.isMaintenanceMessageViewed = true
            showAttentionEventDialog(activity, it)
        }
        IxriTecUtil.getInfoMessage()?.takeIf { !IxriTecUtil.isInfoMessageViewed }?.let { message ->
            IxriTecUtil.isInfoMessageViewed = true
            // startActivity returns Unit, so the elvis branch runs only when the message has no
            // offer: an offer opens the promo screen, and text alone opens the success dialog.
            message.offer?.let { startActivity(PromoOfferActivity.getPromoOfferIntent(context, it)) }
                ?: showSuccessEventDialog(activity, message.text)
        }
    }

    /**
     * A promo offer that the user went to is told to the server as completed on return.
     */
    private fun completeTrackedPromo() {
        val trackingId = UserPreferences.promoOfferTrackingId.getInt()
        // Zero or less means no promo is tracked.
        if (trackingId <= 0) return
        // Cleared before the request is sent, so an id is reported at most once, even if the
        // request fails: a stored 42 becomes -1 and 42 goes to the server.
        UserPreferences.promoOfferTrackingId.putInt(-1)
        doAsync { Network.completeTrackedPromo(trackingId) }
    }

    private fun showProfile(view: View, user: UserProfile) {
        view.findViewById<TextView>(R.id.balance_tv).text =
            asString(R.string.balance_text, "%.2f".format(user.balance), fullCurrencyStr(user.balance, false))
        // A missing or unparseable minimum counts as 0.0.
        val minSum = user.minSumStr?.toDoubleOrNull() ?: 0.0
        view.findViewById<ProgressBar>(R.id.progressBar).apply {
            // max is set before progress because the bar clamps progress to its current max; a
            // minimum of 0 still gives a max of 1. With minSumStr "50" and balance 12.7, the bar
            // shows 12 of 50 and the remaining text reads 37.30. A balance above the minimum shows
            // 0.00.
            max = minSum.toInt().coerceAtLeast(1)
            progress = user.balance.toInt()
        }
        view.findViewById<TextView>(R.id.min_sum_tv).text =
            asString(R.string.min_sum_text, "%.2f".format((minSum - user.balance).coerceAtLeast(0.0)))
        // These four visibilities are applied again from the AppConfig flags on each profile load.
        view.findViewById<View>(R.id.video_btn).showIf(AppConfig.hasAdButton)
        view.findViewById<View>(R.id.cashback_btn).showIf(AppConfig.supportCashback)
        view.findViewById<View>(R.id.cybersport_btn).showIf(AppConfig.supportCybersport)
        view.findViewById<View>(R.id.blackmarket_btn).showIf(AppConfig.supportBlackmarket)
    }
}
