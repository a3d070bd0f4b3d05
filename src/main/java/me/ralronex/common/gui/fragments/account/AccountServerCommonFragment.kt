/*
 * Lets the user pick a pay system from a spinner and sends the choice to the server as a sign-up
 * request. Setup binds the spinner to the adapter and restores the stored choice. Each profile
 * refresh refills the list and reselects the profile's pay system without writing the profile
 * back. A user pick goes through setPaySystem, which updates currentPaySystem, the spinner and the
 * saved label, then sendDataToServer posts it.
 */
package me.ralronex.common.gui.fragments.account

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import java.util.HashMap

import me.ralronex.common.R
import me.ralronex.common.gui.adapters.PaysystemListAdapter
import me.ralronex.common.gui.util.dialogs.showResponseErrorDialog
import me.ralronex.common.gui.widget.updateWidget
import me.ralronex.common.network.Network
import me.ralronex.common.network.models.profile.PaySystemDto
import me.ralronex.common.util.IxriTecUtil
import me.ralronex.common.util.gameName
import me.ralronex.common.util.hideKeyboard
import me.ralronex.common.util.userNameType
import me.ralronex.common.util.helpers.asFormattedString
import me.ralronex.common.util.helpers.hide
import me.ralronex.common.util.helpers.putIfNotNull
import me.ralronex.common.util.helpers.reportRequestErrorMetric
import me.ralronex.common.util.models.UserProfile
import me.ralronex.common.util.preferences.Preferences
import me.ralronex.common.util.preferences.UserPreferences

open class AccountServerCommonFragment : AccountBaseFragment() {

    /**
     * Feeds the spinner and the id lookups in setPaySystem; after refreshPs, row 0 is the
     * SelectPsItem placeholder.
     */
    var adapter: PaysystemListAdapter? = null
    /**
     * While null, sendDataToServer sends nothing.
     */
    protected var currentPaySystem: PaySystemDto? = null
    protected var paySystemSpinner: Spinner? = null

    override fun initSpecificUI(view: View, savedInstanceState: Bundle?) {
        adapter = PaysystemListAdapter(requireActivity())
        paySystemSpinner = view.findViewById(R.id.paysystem_spinner)
        view.findViewById<TextView>(me.ralronex.tanks.R.id.email_prompt).text =
            asFormattedString(R.string.username_input_text, gameName(), userNameType())

        //hide unused
        view.findViewById<Button>(me.ralronex.tanks.R.id.start_login_btn).hide()
        view.findViewById<EditText>(me.ralronex.tanks.R.id.user_name_et).hide()
        view.findViewById<TextView>(me.ralronex.tanks.R.id.email_prompt).hide()

        paySystemSpinner?.run {
            adapter = this@AccountServerCommonFragment.adapter
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Android also fires this after programmatic setSelection calls, which select
                    // the current pay system; only a choice of another one is sent to the server.
                    if (id == currentPaySystem?.id) return
                    setPaySystem(id, true)
                    saveData()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }

        // A stored psId is applied and shown. With no psId or no stored user, the placeholder row
        // is selected, psId becomes -1 and the label is saved as "default".
        val user = UserPreferences.user.user
        user?.psId?.let { psId ->
            setPaySystem(psId, true)
        } ?: run {
            currentPaySystem = null
            paySystemSpinner?.setSelection(0)
            user?.psId = -1L
            user?.let { updateUI(it) }
            UserPreferences.psLabel.putString(currentPaySystem?.title ?: "default")
        }
    }

    override fun updateSpecificUI(userProfile: UserProfile) {
        // The list must be refilled before the lookup, or the profile's id may not be found; false
        // leaves the stored user untouched.
        refreshPs(userProfile.paySystemList)
        setPaySystem(userProfile.psId, false)
    }

    override fun saveData(force: Boolean) {
        sendDataToServer()
    }

    protected fun sendDataToServer() {
        currentPaySystem?.let { currentPaySystem ->
            val map = HashMap<String, String>().apply {
                putIfNotNull("paysystem", currentPaySystem.id.toString())
                // This is written while the map is built, so the id is stored even if the request
                // later fails.
                UserPreferences.psId.putLong(currentPaySystem.id)
            }

            hideKeyboard()
            doAsync {
                val response = Network.signUp(map)
                doOnUi {
                    // A null response fails this check and goes to the error branch.
                    if (response?.isSuccessful == true) {
                        IxriTecUtil.saveHasFreeLotteryAttempt(response.body()!!.hasFreeLotteryAttempt)
                        response.body()!!.nextFreeLotteryAttempt?.let {
                            // Written only when the server returns a next attempt time; otherwise
                            // the old value stays.
                            Preferences.millisToNextChest.putLong(it)
                        }
                        updateWidget()
                    } else {
                        reportRequestErrorMetric("Login Error", response)
                        showResponseErrorDialog(response)
                    }
                }
            }
        }
    }

    private fun refreshPs(paySystems: List<PaySystemDto>?) {
        // A null list keeps the current rows; two pay systems give three rows, with the
        // placeholder at position 0.
        if (paySystems != null) {
            adapter?.apply {
                clear()
                add(SelectPsItem)
                paySystems.forEach {
                    add(PsItem(it))
                }
                notifyDataSetChanged()
            }
        }
    }

    protected fun setPaySystem(id: Long, updateUI: Boolean) {
        // The adapter is created in initSpecificUI, so this must not run before it; with updateUI
        // true, a stored user is also required.
        with(adapter!!) {
            currentPaySystem = findItemById(id)
            // currentPaySystem is set first so the selection listener sees a matching id and
            // returns without sending again.
            paySystemSpinner?.setSelection(findPositionById(id))
            if (updateUI) {
                AccountServerCommonFragment@ updateUI(
                    UserPreferences.user.user!!.apply {
                        psId = id
                    }
                )
            }
            // Stored as "default" when the id matches no listed pay system.
            UserPreferences.psLabel.putString(currentPaySystem?.title ?: "default")
        }
    }

}
