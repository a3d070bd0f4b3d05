/*
 * Fills the invite screen from the stored profile and referral code, and wires the copy and share
 * buttons to that same code.
 */
package me.ralronex.common.gui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import me.ralronex.common.R
import me.ralronex.common.config.BString
import me.ralronex.common.config.uifc.UIFlavorConfig
import me.ralronex.common.gui.base.BaseFragment
import me.ralronex.common.util.copyToBuffer
import me.ralronex.common.util.helpers.reportEventMetric
import me.ralronex.common.util.models.UserProfile
import me.ralronex.common.util.preferences.UserPreferences

/**
 * Invite friends: the user's referral code, what friends have brought, and sharing the code.
 */
class BonusCodeFragment : BaseFragment(R.layout.fragment_bonus_code, BString.menuInviteLabelString()) {
    companion object {
        const val TAG = "BONUS_CODE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The invite flavor configurables join the fragment's list in onCreate, which runs before
        // its views are created.
        uifcs.addAll(UIFlavorConfig.inviteUifc)
    }

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        val user = UserProfile.loadFromSettings()
        // With no stored code, the shown text, the copied value and the code in the shared message
        // are all empty strings.
        val refCode = UserPreferences.userRefCode.getString().orEmpty()
        view.findViewById<TextView>(R.id.ref_code_tv).text = refCode
        view.findViewById<TextView>(R.id.referral_text_tv).text = BString.referralTextString(user)
        view.findViewById<TextView>(R.id.withdrawn_text_tv).text = BString.withdrawnTextString(user)
        view.findViewById<View>(R.id.copy_ref_code_btn).setOnClickListener { requireContext().copyToBuffer(refCode) }
        view.findViewById<View>(R.id.share_ref_code_btn).setOnClickListener {
            // The share event is reported before the chooser opens, so it counts taps on the
            // button, not finished shares.
            reportEventMetric("share_referral_code")
            startActivity(
                Intent.createChooser(
                    Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, BString.shareTextString(refCode, user.bonusConfig?.referralInviteBonus ?: 0)),
                    BString.menuInviteLabelString()
                )
            )
        }
    }
}
