package me.ralronex.common.config.uifc.faq

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView

import me.ralronex.common.R
import me.ralronex.common.config.uifc.IUiFlavorConfigurable
import me.ralronex.common.util.getFromHtml
import me.ralronex.common.util.helpers.asString

/**
 * Turns the help screen into the FAQ: its text becomes the questions with their answers.
 */
class HelpFaqUifc : IUiFlavorConfigurable {
    override fun applyFlavorUiConfig(activity: Activity, view: View, savedInstanceState: Bundle?) {
        // The resource is parsed as HTML, so it may carry markup instead of plain text.
        view.findViewById<TextView>(R.id.support_text_tv).text = asString(R.string.support_faq_text).getFromHtml()
    }
}
