/*
 * Shows an agreement screen where the accept button works only while a checkbox is ticked.
 * Accepting sends the request inside doAsync and handles the response inside doOnUi, which touches
 * the views. Stored consent is reset to false on every creation and becomes true only when the
 * server's response is successful; the activity then returns RESULT_OK and finishes. Declining
 * finishes without setting a result. Flavor configs are added before the layout is set and applied
 * to the root view last.
 */
package me.ralronex.common.gui.activities

import android.app.Activity
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import me.ralronex.common.R
import me.ralronex.common.config.uifc.UIFlavorConfig
import me.ralronex.common.gui.base.BaseActivity
import me.ralronex.common.gui.util.dialogs.showResponseErrorDialog
import me.ralronex.common.network.Network
import me.ralronex.common.network.acceptAgreement
import me.ralronex.common.util.appName
import me.ralronex.common.util.getFromHtml
import me.ralronex.common.util.helpers.asString
import me.ralronex.common.util.helpers.reportEventMetric
import me.ralronex.common.util.helpers.reportRequestErrorMetric
import me.ralronex.common.util.preferences.Preferences

import timber.log.Timber

class AgreementActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uifcs.addAll(UIFlavorConfig.agreementUifc)
        setContentView(R.layout.activity_agreement)

        // Resetting first means reopening the screen never keeps consent from an earlier run until
        // the server accepts again.
        Preferences.gdprConsent.putBoolean(false)

        // Starts disabled; only the checkbox listener below turns it on.
        findViewById<Button>(R.id.button_agree).isEnabled = false
        findViewById<Button>(R.id.button_agree).setOnClickListener {
            // Disabling on click blocks a second request while one is pending; it is re-enabled on
            // the UI thread whether the request succeeds or fails.
            findViewById<Button>(R.id.button_agree).isEnabled = false

            doAsync {
                val response = Network.acceptAgreement()

                // Consent counts as given only once the server has accepted it.
                Preferences.gdprConsent.putBoolean(response != null && response.isSuccessful)

                doOnUi {
                    findViewById<Button>(R.id.button_agree).isEnabled = true

                    if (response != null && response.isSuccessful) {
                        reportEventMetric("agreement_accept")
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        // A null response is logged and reported, but no dialog is shown.
                        Timber.e("error while accepting agreement, response: %s", response?.raw())
                        reportRequestErrorMetric("Agreement Error", response)
                        response?.let { showResponseErrorDialog(this@AgreementActivity, it) }
                    }
                }
            }
        }

        findViewById<Button>(R.id.button_disagree).setOnClickListener {
            reportEventMetric("Agreement Decline")
            finish()
        }

        findViewById<CheckBox>(R.id.checkbox_agreement).setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            findViewById<Button>(R.id.button_agree).isEnabled = isChecked
        }

        // The app name and both link targets are format arguments; the HTML parsing and
        // LinkMovementMethod below make the links tappable.
        val terms = asString(R.string.main_base_privacy_policy_terms_of_use_check_label, appName(), "https://api.service.example/wot/privacy-policy", "https://api.service.example/wot/agreement")
        findViewById<TextView>(R.id.checkbox_text).text = getFromHtml(terms)
        findViewById<TextView>(R.id.checkbox_text).movementMethod = LinkMovementMethod.getInstance()

        supportActionBar?.let {
            it.title = asString(R.string.main_base_user_agreement_label)
            it.setDisplayHomeAsUpEnabled(true)
        }

        // The safe call skips applying configs if the layout has no such root view.
        findViewById<View>(R.id.agreement_root_fl)?.let {
            applyUifcs(this, it, savedInstanceState)
        }
    }
}
