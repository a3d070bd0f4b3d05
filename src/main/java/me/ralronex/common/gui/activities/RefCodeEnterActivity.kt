/*
 * Collects a referral code on a dialog-style screen and returns it to the calling activity as a
 * result. Confirm gives RESULT_OK with the text under the "refCode" extra, and cancel gives
 * RESULT_CANCELED with an empty intent. The confirm button checks the field for blank text before
 * saveReferral reads it again and finishes. Flavor UI configs are added to uifcs before the layout
 * is set and are applied to the root view after all listeners are wired.
 */
package me.ralronex.common.gui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import me.ralronex.common.R
import me.ralronex.common.config.BString
import me.ralronex.common.config.uifc.UIFlavorConfig
import me.ralronex.common.gui.base.BaseActivity
import me.ralronex.common.gui.util.dialogs.showAnyErrorDialog
import me.ralronex.common.util.helpers.asString

import timber.log.Timber

class RefCodeEnterActivity : BaseActivity(), View.OnKeyListener {

    companion object {
        val TAG: String = RefCodeEnterActivity::class.java.name
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uifcs.addAll(UIFlavorConfig.inviteCodeUifc)
        Timber.i(TAG, "onCreate")
        setContentView(R.layout.refcode_enter_dialog)

        val tipTV = findViewById<TextView>(R.id.refCodeTipLabel)
        tipTV.text = BString.refcodeTipString()

        findViewById<Button>(R.id.refCodeBtn).setOnClickListener {
            val code = findViewById<EditText>(R.id.refCode)
            // Whitespace-only input such as "  " counts as blank, so the error dialog appears and
            // the screen stays open.
            if(code.text.toString().isBlank()){
                showAnyErrorDialog(
                    R.string.enter_code_empty_invite_code_failure_message.asString()
                )
                return@setOnClickListener
            }
            saveReferral()
        }

        findViewById<Button>(R.id.refCodeCancelBtn).setOnClickListener {
            val data = Intent()
            setResult(Activity.RESULT_CANCELED, data)
            // finishing
            finish()
        }

        val mainRL: View? = findViewById(R.id.enter_code_root_cl)
        // If the layout has no view with this id, the configs are not applied.
        mainRL?.let { applyUifcs(this, it, savedInstanceState) }
    }

    private fun saveReferral() {
        val data = Intent()
        val code = findViewById<EditText>(R.id.refCode)
        // The text is sent as typed, not trimmed, so " AB " reaches the caller with its spaces.
        data.putExtra("refCode", code.editableText.toString())
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onStart() {
        Timber.i(TAG, "onStart")
        super.onStart()
    }

    override fun onStop() {
        Timber.i(TAG, "onStop")
        super.onStop()
    }

    override fun onDestroy() {
        Timber.i(TAG, "onDestroy")
        super.onDestroy()
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        Timber.d(TAG, "onKey? keyCode=$keyCode")
        // Returning false leaves the key event unconsumed, so default handling goes on.
        return false
    }
}
