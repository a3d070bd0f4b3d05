/*
 * Shows either the privacy policy or the user agreement as HTML with the app name filled in, and
 * titles the action bar to match.
 */
package me.ralronex.common.gui.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView

import me.ralronex.common.R
import me.ralronex.common.gui.base.BaseFragment
import me.ralronex.common.util.appName
import me.ralronex.common.util.getFromHtml
import me.ralronex.common.util.helpers.asString

/**
 * The privacy policy, or the user agreement, as the IS_PRIVACY argument says.
 */
class UserTermsFragment : BaseFragment(R.layout.fragment_user_terms, null) {
    /**
     * Read from the arguments on each use; absent arguments or a missing flag give false, so the
     * user agreement is the default.
     */
    private val isPrivacy get() = arguments?.getBoolean("IS_PRIVACY") == true

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.terms_text_tv).text =
            asString(if (isPrivacy) R.string.privacy_policy_text else R.string.user_agreement_text, appName()).getFromHtml()
    }

    /**
     * The base class is given no title, so the title is set here, together with the up arrow.
     */
    override fun configureActionBar(actionBar: androidx.appcompat.app.ActionBar) {
        actionBar.title = asString(if (isPrivacy) R.string.privacy_policy_title else R.string.main_base_user_agreement_label)
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.show()
    }
}
