/*
 * Lets the user enter an in-game name and pick a pay system from a spinner, stores both in
 * UserPreferences and sends them to the server through Network.signUp. initSpecificUI must run
 * first, because it creates the adapter that setPaySystem and refreshPS dereference with !!.
 * updateSpecificUI refills the list from a UserProfile, selects the profile's pay system and shows
 * the stored or profile game name. saveData checks the input and either sends at once or asks for
 * confirmation when isNewInput reports a change. sendDataToServer disables the field while the
 * request runs in the background and enables it again on the UI thread.
 */
package me.ralronex.common.gui.fragments.account

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import me.ralronex.common.R
import me.ralronex.common.gui.adapters.PaysystemListAdapter
import me.ralronex.common.gui.util.dialogs.alert
import me.ralronex.common.gui.util.dialogs.showAnyErrorDialog
import me.ralronex.common.gui.util.dialogs.showResponseErrorDialog
import me.ralronex.common.gui.widget.updateWidget
import me.ralronex.common.network.Network
import me.ralronex.common.network.models.profile.PaySystemDto
import me.ralronex.common.util.IxriTecUtil
import me.ralronex.common.util.gameName
import me.ralronex.common.util.hideKeyboard
import me.ralronex.common.util.toast
import me.ralronex.common.util.userNameType
import me.ralronex.common.util.helpers.reportRequestErrorMetric
import me.ralronex.common.util.helpers.asFormattedString
import me.ralronex.common.util.helpers.putIfNotNull
import me.ralronex.common.util.models.UserProfile
import me.ralronex.common.util.preferences.Preferences
import me.ralronex.common.util.preferences.UserPreferences
import me.ralronex.common.config.BString
import java.util.HashMap

open class AccountEmailServerCommonFragment : AccountBaseFragment() {
    protected var currentPaySystem: PaySystemDto? = null
    protected var gameName: String? = null
    protected var userName: EditText? = null
    protected var adapter: PaysystemListAdapter? = null
    protected var paysystemSpinner: Spinner? = null

    // True when the entered game name or the selected pay system differs from the saved ones
    private fun isNewInput() : Boolean {
        val lastGameName = UserPreferences.gameName.getString()
        // The saved pay system id must exist, or the !! throws; despite its name,
        // gameNameIsRequired is true when the pay system changed, e.g. saved 3 and selected 5.
        var lastPsId = UserPreferences.psId.getLong()!!
        var currentPsId = this.currentPaySystem?.id
        val gameNameIsRequired = currentPsId != lastPsId
        // For a pay system that needs no game name, only a change of pay system counts as new
        // input.
        if(currentPaySystem != null && !currentPaySystem!!.gameNameRequired){
            return gameNameIsRequired
        }
        // Nothing saved yet but a non-empty entry, e.g. "abc", counts as new.
        if(lastGameName == null && getUserInput() != null && getUserInput()!!.isNotEmpty()){
            return true
        }
        // Otherwise the input is new if it differs from a saved name or the pay system changed.
        return ((lastGameName != null && lastGameName != getUserInput()) || gameNameIsRequired)
    }

    internal fun getUserInput() : String? {
        return userName?.text?.toString()
    }

    override fun initSpecificUI(view: View, savedInstanceState: Bundle?) {
        // The adapter is created here; later calls rely on it being non-null.
        adapter= PaysystemListAdapter(requireActivity() as Activity)
        paysystemSpinner = (view.findViewById<Spinner>(R.id.paysystem_spinner))

        val emailPrompt = view.findViewById<TextView>(me.ralronex.tanks.R.id.email_prompt)
        emailPrompt.text = asFormattedString(R.string.username_input_text, gameName(), userNameType())

        paysystemSpinner?.adapter = adapter
        paysystemSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Also fired for setSelection; only a choice of another pay system is saved.
                if (id == currentPaySystem?.id) return
                setPaySystem(id, true)
                saveData(true)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Throws if no user is stored in preferences.
        var currentUser = UserPreferences.user.getUser()!!

        userName = view.findViewById<EditText>(me.ralronex.tanks.R.id.user_name_et)?.apply {
            setText(asFormattedString(R.string.account_info_email_hint, userNameType()))
        }

        // With updateUI true, this also writes psId and minSum to preferences and calls updateUI.
        setPaySystem(currentUser.psId, true)
    }

    override fun updateSpecificUI(userProfile: UserProfile) {
        // The adapter is refilled before setPaySystem, so the id lookup runs against the new list.
        userProfile.paySystemList?.let{
            refreshPS(it)
        }
        // false keeps preferences untouched apart from psLabel.
        setPaySystem(userProfile.psId, false)

        // The stored user name is shown first; the profile's game name below replaces it whenever
        // the field has no focus.
        UserPreferences.userName.getString()?.let{ userEmail ->
            if(!userEmail.isBlank())
                userName?.setText(userEmail)
        }

        // Skipped while the user is typing, so edits in progress are not overwritten.
        userName?.let { userName ->
            if(!userName.hasFocus()) {
                if (userProfile.gameName.isNullOrBlank()){
                    userName.setText(null)
                }
                else {
                    gameName = userProfile.gameName
                    userName.setText(userProfile.gameName)
                }
            }
        }
    }

    override fun saveData(force: Boolean) {
        // Forced saves, such as a new spinner choice, skip both the validation and the
        // confirmation.
        if(force){
            userName?.clearFocus()
            sendDataToServer()
            return
        }
        userName?.let{
            // Blank input is rejected only when the selected pay system requires a game name.
            if (getUserInput().isNullOrBlank() && (currentPaySystem != null && currentPaySystem!!.gameNameRequired)){
                showAnyErrorDialog(
                    asFormattedString(R.string.email_not_valid_message,
                        gameName(), userNameType()))
                return
            }
        }

        if (currentPaySystem != null && !currentPaySystem!!.gameNameRequired) {
            userName?.clearFocus()
            sendDataToServer()
            return
        } else {
            // A change needs confirmation; cancelling returns focus to the field so the user can
            // edit it.
            if (isNewInput()) {
                alert{
                    setTitleResource(R.string.warning_caption)
                    setMessage(BString.userDataEditingString(getUserInput()))
                    okButton{ sendDataToServer() }
                    cancelButton { userName?.requestFocus() }
                }.show()
            } else {
                toast(asFormattedString(R.string.email_not_changed, gameName(), userNameType()))
            }
        }
    }

    protected fun sendDataToServer() {
        var userData:HashMap<String, String?> = HashMap()
        // gname is left out when there is no input; with no pay system selected, "paysystem"
        // becomes the text "null".
        userData.putIfNotNull("gname", getUserInput())
        userData.put("paysystem", currentPaySystem?.id.toString())
        // Preferences are written before the request, so they keep the new values even if it
        // fails.
        UserPreferences.psId.putLong(currentPaySystem?.id ?: -1L)
        UserPreferences.gameName.putString(getUserInput())
        // The field stays disabled until the response is handled on the UI thread.
        userName?.isEnabled = false
        hideKeyboard()
        doAsync {
            val result = Network.signUp(userData)
            doOnUi {
                userName!!.isEnabled = true
                if (result != null && result.isSuccessful) {
                    // The body is taken as non-null once the response reports success.
                    IxriTecUtil.saveHasFreeLotteryAttempt(result.body()!!.hasFreeLotteryAttempt)
                    result.body()!!.nextFreeLotteryAttempt?.let{
                        Preferences.millisToNextChest.putLong(it)
                    }
                    updateWidget()
                } else {
                    // A null result also lands here and is reported as a login error.
                    reportRequestErrorMetric("Login Error", result)
                    showResponseErrorDialog(result)
                }
            }
        }
    }

    private fun refreshPS(paySystems: List<PaySystemDto>) {
        adapter!!.run {
            this.clear()
            // The placeholder takes position 0, so each pay system sits one position after its
            // index in paySystems.
            this.add(SelectPsItem)
            paySystems.forEach{ this.add(PsItem(it)) }
            this.notifyDataSetChanged()
        }
    }

    fun setPaySystem(id: Long, updateUI: Boolean) {
        currentPaySystem = adapter!!.findItemById(id)
        // An id not in a filled list clears the stored selection to -1 and sends that to the
        // server; an empty list, as before the first refresh, skips this.
        if (currentPaySystem == null && adapter?.isEmpty() == false) {
            var currentUser = UserPreferences.user.getUser()!!
            currentUser.psId = -1
            currentUser.minSumStr = null
            UserPreferences.user.putUser(currentUser)
            UserPreferences.minSum.putString(null)
            UserPreferences.psId.putLong(-1)

            sendDataToServer()
        }

        // Selecting a different position fires onItemSelected, which saves only when the id
        // differs from currentPaySystem.
        paysystemSpinner?.setSelection(adapter!!.findPositionById(id))
        if (updateUI) {
            var currentUser = UserPreferences.user.getUser()!!
            // psId is set to the requested id even when no matching pay system was found.
            currentUser.psId = id
            currentPaySystem?.let {
                it.minPaymentSumInCurrency?.let{
                    UserPreferences.minSum.putString(it.toDouble().toString())
                }
            }
            currentPaySystem?.let{
                UserPreferences.psId.putLong(it.id)
            }
            updateUI(currentUser)
        }
        // The title is stored, or "default" when nothing matched.
        UserPreferences.psLabel.putString(currentPaySystem?.title ?: "default")
    }
}
