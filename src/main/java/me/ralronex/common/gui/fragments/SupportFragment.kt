/*
 * Shows the help text with the support address filled in. When the send button is tapped, it
 * passes the typed message and the stored user id to MailUtil for the support address.
 */
package me.ralronex.common.gui.fragments

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import me.ralronex.common.R
import me.ralronex.common.config.uifc.UIFlavorConfig
import me.ralronex.common.gui.base.BaseFragment
import me.ralronex.common.util.MailUtil
import me.ralronex.common.util.helpers.asString
import me.ralronex.common.util.preferences.Preferences
import me.ralronex.common.util.supportEmail

/**
 * Help: how the app works, and a message to support sent as an e-mail with the user's ids and the
 * error log.
 */
class SupportFragment(titleRes: Int = R.string.main_menu_help_title) : BaseFragment(R.layout.fragment_support, asString(titleRes)) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uifcs.addAll(UIFlavorConfig.helpUifc)
    }

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.support_text_tv).text = asString(R.string.support_help_text, supportEmail())
        // The user id falls back to an empty string when none is stored. The message is read from
        // the field at tap time, so an empty field is passed on as it is.
        view.findViewById<View>(R.id.support_send_btn).setOnClickListener {
            MailUtil.sendEmailToSupport(
                requireContext(),
                Preferences.userId.getString().orEmpty(),
                view.findViewById<EditText>(R.id.support_message_et).text.toString(),
                supportEmail(),
                false
            )
        }
    }
}
