/*
 * Reads the typed code, refuses a blank one with an error dialog, and otherwise sends it; on
 * success it reports the event, shows a success dialog and clears the field.
 */
package me.ralronex.common.gui.fragments

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import me.ralronex.common.R
import me.ralronex.common.config.BString
import me.ralronex.common.config.uifc.UIFlavorConfig
import me.ralronex.common.gui.base.BaseFragment
import me.ralronex.common.gui.util.dialogs.showAnyErrorDialog
import me.ralronex.common.gui.util.dialogs.showSuccessEventDialog
import me.ralronex.common.network.Network
import me.ralronex.common.network.useBonusCode
import me.ralronex.common.util.fullCurrencyStr
import me.ralronex.common.util.helpers.asString
import me.ralronex.common.util.helpers.checkError
import me.ralronex.common.util.helpers.reportEventMetric

/**
 * Enter a bonus code, or a friend's referral code, and get what it gives.
 */
class EnterCodeFragment : BaseFragment(R.layout.fragment_enter_code, asString(R.string.enter_code_title)) {
    companion object {
        const val TAG = "ENTER_BONUS_CODE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uifcs.addAll(UIFlavorConfig.promoCodeUifc)
    }

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.bonus_code_label_tv).text = BString.bonusCodeEnterLabelCommonString()
        view.findViewById<View>(R.id.bonus_code_btn).setOnClickListener {
            // Surrounding spaces are trimmed first, so a field holding only spaces counts as
            // empty.
            val code = view.findViewById<EditText>(R.id.bonus_code_et).text.toString().trim()
            if (code.isBlank()) {
                requireContext().showAnyErrorDialog(asString(R.string.enter_code_empty_invite_code_failure_message))
            } else {
                useCode(code)
            }
        }
    }

    private fun useCode(code: String): Unit = doAsyncAndThenUi({ Network.useBonusCode(code) }) { response ->
        if (response.checkError(requireContext()) { useCode(code) }) return@doAsyncAndThenUi
        reportEventMetric("bonus_code_used")
        // The server's payment is divided by 100 for display: 250 becomes 2.5.
        val payment = response.body()!!.payment / 100.0
        showSuccessEventDialog(
            requireContext(),
            if (payment > 0) asString(R.string.bonus_code_used_message, payment.fullCurrencyStr()) else asString(R.string.referral_code_used_message)
        )
        // The field is cleared only after a success, so a refused code stays in it for editing.
        requireView().findViewById<EditText>(R.id.bonus_code_et).text = null
    }
}
