/*
 * Fills a spinner with a placeholder row followed by the profile's pay systems, and selects the
 * one saved in the profile. Choosing a pay system records it in currentPaySystem and shows the
 * game name field only when that pay system requires one. Saving checks both values and sends them
 * with signUp. On success it stores the answer's lottery and chest data and refreshes the widget.
 * Subclasses may replace showTipDialog and setPaySystem.
 */
package me.ralronex.common.gui.fragments.account

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import me.ralronex.common.R
import me.ralronex.common.config.BString
import me.ralronex.common.config.uifc.UIFlavorConfig
import me.ralronex.common.gui.adapters.PaysystemListAdapter
import me.ralronex.common.gui.base.BaseFragment
import me.ralronex.common.gui.util.dialogs.showAnyErrorDialog
import me.ralronex.common.gui.util.dialogs.showResponseErrorDialog
import me.ralronex.common.gui.widget.updateWidget
import me.ralronex.common.network.Network
import me.ralronex.common.network.models.profile.PaySystemDto
import me.ralronex.common.network.signUp
import me.ralronex.common.util.IxriTecUtil
import me.ralronex.common.util.gameName
import me.ralronex.common.util.helpers.asString
import me.ralronex.common.util.helpers.putIfNotNull
import me.ralronex.common.util.helpers.reportEventMetric
import me.ralronex.common.util.helpers.reportRequestErrorMetric
import me.ralronex.common.util.helpers.showIf
import me.ralronex.common.util.models.UserProfile
import me.ralronex.common.util.preferences.Preferences
import me.ralronex.common.util.preferences.UserPreferences
import me.ralronex.common.util.toast
import me.ralronex.common.util.userNameType

/**
 * The account and payout settings: the user picks a pay system from the profile's list, enters
 * the game name that it asks for, and saves both to the server.
 */
abstract class AccountBaseFragment : BaseFragment(AccountFragmentConfig.layoutRes, AccountFragmentConfig.titleText) {
    /**
     * Created in initUI; updateUI and setPaySystem both use it, so neither may run before initUI.
     */
    private lateinit var adapter: PaysystemListAdapter
    /**
     * Null until a pay system is chosen; saveData refuses to send while it is null.
     */
    private var currentPaySystem: PaySystemDto? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uifcs.addAll(UIFlavorConfig.accountUifc)
    }

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        adapter = PaysystemListAdapter(requireActivity())
        view.findViewById<TextView>(me.ralronex.tanks.R.id.email_prompt).text =
            asString(R.string.username_input_text, gameName(), userNameType())
        view.findViewById<EditText>(me.ralronex.tanks.R.id.user_name_et).hint = BString.accountInfoEmailHintString()
        view.findViewById<TextView>(R.id.save_btn).apply {
            text = BString.saveUserDataString()
            setOnClickListener { saveData() }
        }
        view.findViewById<View>(R.id.tip_btn).setOnClickListener { showTipDialog() }
        view.findViewById<Spinner>(R.id.paysystem_spinner).apply {
            adapter = this@AccountBaseFragment.adapter
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Skips id -1 and the pay system that is already current. setPaySystem calls
                    // setSelection, and the selection callback that follows then finds the same id
                    // and stops.
                    if (id != -1L && id != currentPaySystem?.id) setPaySystem(id)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
        updateUI(view, UserProfile.loadFromSettings())
    }

    private fun updateUI(view: View, user: UserProfile) {
        // The list is rebuilt on each call: the placeholder always sits at position 0, and a null
        // pay system list leaves it as the only row.
        adapter.clear()
        adapter.add(SelectPsItem)
        user.paySystemList?.forEach { adapter.add(PsItem(it)) }
        view.findViewById<EditText>(me.ralronex.tanks.R.id.user_name_et).setText(user.gameName)
        // The texts that the server sends for this screen, each under its key.
        AccountFragmentConfig.keyBindsMap.forEach { (key, viewId) ->
            view.findViewById<TextView>(viewId).text = user.messages?.get(key)
        }
        // A psId of -1 leaves nothing selected and currentPaySystem as it was.
        if (user.psId != -1L) setPaySystem(user.psId)
    }

    open fun showTipDialog() {}

    open fun setPaySystem(id: Long) {
        // If the lookup gives null, both game name views are hidden and psLabel stores default.
        currentPaySystem = adapter.findItemById(id)
        requireView().findViewById<Spinner>(R.id.paysystem_spinner).setSelection(adapter.findPositionById(id))
        requireView().findViewById<View>(me.ralronex.tanks.R.id.user_name_et).showIf(currentPaySystem?.gameNameRequired == true, true)
        requireView().findViewById<View>(me.ralronex.tanks.R.id.email_prompt).showIf(currentPaySystem?.gameNameRequired == true, true)
        UserPreferences.psLabel.putString(currentPaySystem?.title ?: "default")
    }

    fun getCurrentPaySystem() = currentPaySystem!!

    /**
     * Refuses a missing pay system, and an empty game name where the pay system needs one.
     */
    private fun saveData() {
        val paySystem = currentPaySystem
        if (paySystem == null) {
            requireContext().showAnyErrorDialog(asString(R.string.choose_paysystem_message))
            return
        }
        // Trimmed, so a name made only of spaces counts as blank.
        val gameName = requireView().findViewById<EditText>(me.ralronex.tanks.R.id.user_name_et).text.toString().trim()
        if (paySystem.gameNameRequired && gameName.isBlank()) {
            requireContext().showAnyErrorDialog(asString(R.string.email_not_valid_message, gameName(), userNameType()))
            return
        }
        val params = HashMap<String, String>().apply {
            put("paysystem", paySystem.id.toString())
            // gname is sent only when the pay system asks for it; otherwise the map holds only
            // paysystem.
            if (paySystem.gameNameRequired) putIfNotNull("gname", gameName)
        }
        // Stored locally before the request, so it stays even when the server refuses the save.
        UserPreferences.psId.putLong(paySystem.id)
        doAsyncAndThenUi({ Network.signUp(params) }) { response ->
            if (response.isSuccessful) {
                IxriTecUtil.saveHasFreeLotteryAttempt(response.body()!!.hasFreeLotteryAttempt)
                // A missing next attempt leaves the stored chest time unchanged.
                response.body()!!.nextFreeLotteryAttempt?.let { Preferences.millisToNextChest.putLong(it) }
                IxriTecUtil.onUserProfileResponse(response, null)
                updateWidget(this@AccountBaseFragment)
                reportEventMetric("Login Success")
                toast(R.string.account_saved_message)
            } else {
                // A failed answer is reported as a metric, and its server message, or a general
                // one, is shown in a dialog.
                reportRequestErrorMetric("Login Error", response)
                showResponseErrorDialog(requireContext(), response)
            }
        }
    }
}
