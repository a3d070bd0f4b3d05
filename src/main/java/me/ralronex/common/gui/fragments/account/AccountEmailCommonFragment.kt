/*
 * Lets the user edit one name field and submit it to the server as a sign-up request.
 * initSpecificUI builds the screen, hides the payment and instruction views and stores the field
 * in userInputText. updateSpecificUI refills that field from preferences and the profile. saveData
 * validates the input and asks for confirmation before sendDataToServer runs the request in the
 * background and handles the reply on the UI thread. initSpecificUI must run first, because later
 * methods assert that the field is set.
 */
package me.ralronex.common.gui.fragments.account

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import me.ralronex.common.R
import me.ralronex.common.config.BString
import me.ralronex.common.gui.util.dialogs.alert
import me.ralronex.common.gui.util.dialogs.showAnyErrorDialog
import me.ralronex.common.gui.util.dialogs.showResponseErrorDialog
import me.ralronex.common.gui.widget.updateWidget
import me.ralronex.common.network.Network
import me.ralronex.common.util.IxriTecUtil
import me.ralronex.common.util.gameName
import me.ralronex.common.util.helpers.asString
import me.ralronex.common.util.helpers.hide
import me.ralronex.common.util.helpers.putIfNotNull
import me.ralronex.common.util.helpers.reportEventMetric
import me.ralronex.common.util.helpers.reportRequestErrorMetric
import me.ralronex.common.util.hideKeyboard
import me.ralronex.common.util.models.UserProfile
import me.ralronex.common.util.preferences.Preferences
import me.ralronex.common.util.preferences.UserPreferences
import me.ralronex.common.util.toast
import me.ralronex.common.util.userNameType
import me.ralronex.tanks.R as TanksR

open class AccountEmailCommonFragment : AccountBaseFragment() {

    internal var userInputText: EditText? = null

    override fun initSpecificUI(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(TanksR.id.email_prompt).text = asString(R.string.username_input_text, gameName(), userNameType())
        hide(view.findViewById<Spinner>(R.id.paysystem_spinner))
        hide(view.findViewById<TextView>(TanksR.id.paysystem_caption))
        hide(view.findViewById<TextView>(R.id.instruction_tv))
        userInputText = view.findViewById(TanksR.id.user_name_et)
        // The string is set as real text, not as a hint, so it counts as input until something
        // replaces it.
        userInputText?.setText(BString.accountInfoEmailHintString())
    }

    override fun updateSpecificUI(userProfile: UserProfile) {
        val emailFromPrefs = UserPreferences.userName.getString()
        if (!emailFromPrefs.isNullOrBlank()) {
            // The !! depends on initSpecificUI having run. This value survives only while the
            // field has focus, because the block below overwrites it otherwise.
            userInputText!!.setText(emailFromPrefs)
        }

        userInputText?.let { ui ->
            if (!ui.hasFocus()) {
                val gameName = userProfile.gameName
                if (!gameName.isNullOrBlank()) {
                    ui.setText(gameName)
                } else {
                    // The cast picks the CharSequence overload of setText, which clears the field
                    // when the profile has no name.
                    ui.setText(null as CharSequence?)
                }
            }
        }
    }

    internal val userInput: String? get() = userInputText?.text?.toString()

    /**
     * @return true if user input is changed.
     */
    private val isNewInput: Boolean
        get() {
            val currentUserGName = UserPreferences.gameName.getString()
            // For example, a stored "abc" and typed "abd" gives true, and with nothing stored it
            // is always true, even for identical text.
            return currentUserGName == null || currentUserGName != userInput
        }

    override fun saveData(force: Boolean) {
        // A forced save skips both the blank check and the confirmation dialog.
        if (force) {
            sendDataToServer()
            return
        }

        // checking for empty user gNames
        if (userInputText != null) {
            // When the field was never bound, the blank check is skipped entirely.
            val gameName = userInput
            if (gameName.isNullOrBlank()) {
                showAnyErrorDialog(asString(R.string.email_not_valid_message, gameName(), userNameType()))
                return
            }
        }

        if (isNewInput) {
            // The request is sent only from OK. Cancel puts focus back on the field so the user
            // can keep editing.
            alert {
                titleResource = R.string.warning_caption
                message = BString.userDataEditingString(userInput)
                okButton { sendDataToServer() }
                cancelButton { userInputText?.requestFocus() }
            }.show()
        } else { // no changes
            toast(asString(R.string.email_not_changed, gameName(), userNameType()))
        }
    }

    internal fun sendDataToServer() {
        // Clearing focus matters because updateSpecificUI replaces the text only while the field
        // is unfocused.
        userInputText!!.clearFocus()
        hideKeyboard(this)
        // Read here, on the UI thread, so the text sent is the one confirmed.
        val gameName = userInput
        doAsync {
            val args = HashMap<String, String>()
            args.putIfNotNull("gname", gameName)
            val response = Network.signUp(args)
            doOnUi {
                // A null response and a non-successful one both go to the error branch.
                if (response != null && response.isSuccessful) {
                    IxriTecUtil.saveHasFreeLotteryAttempt(response.body()!!.hasFreeLotteryAttempt)
                    response.body()?.nextFreeLotteryAttempt?.let {
                        // The chest timer is updated only when the server supplies a next attempt
                        // time.
                        Preferences.millisToNextChest.putLong(it)
                    }
                    updateWidget(this@AccountEmailCommonFragment)
                    reportEventMetric("Login Success")
                } else {
                    reportRequestErrorMetric("Login Error", response)
                    showResponseErrorDialog(this@AccountEmailCommonFragment, response)
                }
            }
        }
    }
}
