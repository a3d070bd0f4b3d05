/*
 * Customises the shared account screen for withdrawals according to the currently selected pay
 * system. setPaySystem runs the base logic, then may auto-open the pay system's tutorial video the
 * first time and toggles the game-name input and save-button label. updateSpecificUI builds the
 * withdrawal info and warning texts from string templates, the stored minimum sum and the currency
 * string. It also shows an underlined instruction link that opens a tip dialog. currentPaySystem
 * and balanceFormat come from the base class, so these methods depend on its state being set
 * first.
 */
package me.ralronex.common.gui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import java.util.Locale
import me.ralronex.common.R
import me.ralronex.common.config.BString
import me.ralronex.common.gui.activities.WebviewActivity
import me.ralronex.common.gui.fragments.account.AccountEmailServerCommonFragment
import me.ralronex.common.gui.util.views.tip.TipSeparatorItem
import me.ralronex.common.gui.util.views.tip.TipTitleItem
import me.ralronex.common.gui.util.views.tip.mapTutorialPoints
import me.ralronex.common.util.fullCurrencyStr
import me.ralronex.common.util.getFromHtml
import me.ralronex.common.util.helpers.asColor
import me.ralronex.common.util.helpers.asFormattedString
import me.ralronex.common.util.helpers.asString
import me.ralronex.common.util.helpers.hide
import me.ralronex.common.util.helpers.show
import me.ralronex.common.util.models.UserProfile
import me.ralronex.common.util.preferences.UserPreferences

class AccountFragment: AccountEmailServerCommonFragment() {

    override fun initSpecificUI(view: View, savedInstanceState: Bundle?) {
        super.initSpecificUI(view, savedInstanceState)
        val paySystemPrompt = view.findViewById<TextView>(me.ralronex.tanks.R.id.paysystem_caption)
        paySystemPrompt.text = R.string.ps_prompt.asString()
    }

    /**
     * Picks the "blitz" template only when the pay system, its meta and its youtubeTipVideo are
     * all non-null; every other case falls back to the plain withdraw template.
     */
    private fun getWithdrawInfoTemplate(): String {
        return if (currentPaySystem == null) {
            R.string.info_text_withdraw.asString()
        } else currentPaySystem?.meta?.youtubeTipVideo?.let {
            R.string.info_text_withdraw_blitz.asString()
        } ?: R.string.info_text_withdraw.asString()
    }

    /**
     * Uses the same video check as the template choice, so the warning and the template always
     * switch together.
     */
    private fun getTvTransferInfoText(): String {
        return if (currentPaySystem == null) {
            R.string.only_pc_text_withdraw.asString()
        } else currentPaySystem?.meta?.youtubeTipVideo?.let {
            R.string.info_text_withdraw_blitz_warning.asString()
        } ?: R.string.only_pc_text_withdraw.asString()
    }

    override fun updateSpecificUI(userProfile: UserProfile) {
        super.updateSpecificUI(userProfile)
        with (requireView()) {
            val tplInfo = getWithdrawInfoTemplate()
            val tvTransferInfo = findViewById<TextView>(R.id.tvTransferInfo)
            tvTransferInfo.text = getTvTransferInfoText()
            // Both the fragment view and instruction_tv are nullable here, so if either is absent
            // the instruction link setup is simply skipped.
            view?.let { v ->
                val moreInformationTextView = v.findViewById<TextView?>(R.id.instruction_tv)
                moreInformationTextView?.let { tv ->
                    tv.visibility = currentPaySystem?.meta?.youtubeTipVideo?.let { View.VISIBLE } ?: View.GONE
                    tv.text = getFromHtml(
                        "<u>${R.string.steam_card_withdraw_instruction.asString()}</u>")
                    tv.setOnClickListener { showTipDialog() }
                }
            }
            // The template takes two arguments: the formatted minimum sum and the currency string.
            // A missing or unparsable stored minimum becomes 0.0; with a format of "%.2f", a
            // stored "5" gives "5.00". balanceFormat must already be set, or the !! throws.
            val s = String.format(tplInfo, String.format(balanceFormat!!,
                UserPreferences.minSum.string?.toDoubleOrNull() ?: 0.00), fullCurrencyStr())
            updateWithdrawInfoText(s)
            findViewById<TextView>(R.id.paysystem_caption).text = R.string.ps_prompt.asString()
        }
    }

    private fun showTipDialog() {
        val locale = Locale.getDefault()
        // A video URL is attached only when the default locale's country is "ru", compared
        // case-insensitively. The !! chain assumes a video exists; the link that triggers this
        // dialog is visible only in that case.
        val videoUrl: String? = if (locale.country.equals("ru", true)) {
            asFormattedString(R.string.youtube_video_url_mask, currentPaySystem!!.meta!!.youtubeTipVideo!!)
        } else null
        // Holds mixed item types, added in display order: title, separator, then the numbered
        // points.
        val integrations = mutableListOf<Any>()
        integrations.add(
        TipTitleItem(R.string.tutorial_title.asString(),
                true,
                videoUrl))
        integrations.add(TipSeparatorItem())
        val s = R.array.tutorial_points.mapTutorialPoints(
            requireContext(),
                "withdrawal_hint_",
                null,
                transType = { pair ->
                    val s = pair.second
                    if (pair.first == 3) { // add link to form specified
                        String.format(s, "https://store.steampowered.com/account/redeemwalletcode")
                    } else s
                },
                integrationUrlByLine = { lineNo ->
                    when (lineNo) {
                        3 -> "https://store.steampowered.com/account/redeemwalletcode"
                        6 -> "https://store.steampowered.com/about/"
                        else -> null
                    }
                })
        integrations.addAll(s)
        me.ralronex.common.gui.util.views.tip.showTipDialog(
                context = requireContext(),
                integrations = integrations,
                headerColor = asColor(R.color.backgroundMainColor)
        )
    }

    override fun setPaySystem(paySystemId: Long, updateUI: Boolean) {
        super.setPaySystem(paySystemId, updateUI)
        // open the tutorial video once for pay systems that have one
        if (currentPaySystem != null) {

            // Opens the video at most once: a null or false flag counts as not yet watched.
            currentPaySystem?.meta?.youtubeTipVideo?.let { link ->
                if (UserPreferences.isUserWatchSteamBlitzWithdrawInfo.boolean != true) {
                    val url = asFormattedString(R.string.youtube_video_url_mask, currentPaySystem!!.meta!!.youtubeTipVideo!!)

                    openYoutubeVideo(url)
                    // The flag is set right after launching, so choosing this pay system again
                    // does not reopen the video.
                    UserPreferences.isUserWatchSteamBlitzWithdrawInfo.putBoolean(true)
                }
            }

        }
        // Only an explicit true shows the name prompt and field. A null or false value hides them
        // and switches the button to the save-server label.
        if (currentPaySystem?.gameNameRequired == true) {
            val l = requireView().findViewById<TextView>(R.id.email_prompt)
            l.show()
            requireView().findViewById<EditText>(R.id.user_name_et).show()
            val c: Button = requireView().findViewById(R.id.start_login_btn)
            c.text = BString.saveUserDataString()
        } else {
            requireView().findViewById<TextView>(R.id.email_prompt).hide()
            requireView().findViewById<EditText>(R.id.user_name_et).hide()
            val c: Button = requireView().findViewById(R.id.start_login_btn)
            c.text = R.string.save_server.asString()
        }
    }

    private fun openYoutubeVideo(link: String) {
        val intent = Intent(requireContext(), WebviewActivity::class.java)
        // The URL is passed as a string extra under this key.
        intent.putExtra("WEBVIEW_EXTRA_URL", link)
        startActivity(intent)
    }
}
