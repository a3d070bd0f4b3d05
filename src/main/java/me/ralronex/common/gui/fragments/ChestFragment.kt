/*
 * Loads the chest info, stores the free-attempt flag and the time to the next free attempt in
 * preferences, and draws the button and timer from those stored values. Opening the chest first
 * checks the balance for a paid attempt, then sends the attempt, shows the prize and its picture,
 * and reloads the info so the button reflects the attempt just used. showAttemptState depends on
 * info being loaded, since it stops while there is no price yet.
 */
package me.ralronex.common.gui.fragments

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import java.util.concurrent.TimeUnit

import me.ralronex.common.R
import me.ralronex.common.config.BString
import me.ralronex.common.config.uifc.UIFlavorConfig
import me.ralronex.common.gui.base.BaseFragment
import me.ralronex.common.gui.util.dialogs.showAnyErrorDialog
import me.ralronex.common.network.Network
import me.ralronex.common.network.getChestInfo
import me.ralronex.common.network.models.chest.ChestInfoDto
import me.ralronex.common.network.sendChestAttempt
import me.ralronex.common.util.IxriTecUtil
import me.ralronex.common.util.fullCurrencyStr
import me.ralronex.common.util.helpers.asString
import me.ralronex.common.util.helpers.checkError
import me.ralronex.common.util.helpers.reportEventMetric
import me.ralronex.common.util.helpers.setDefaultSpannedText
import me.ralronex.common.util.preferences.Preferences

/**
 * The chest: one free attempt a day, else paid from the balance; each attempt draws a prize, up to
 * the jackpot.
 */
class ChestFragment : BaseFragment(R.layout.fragment_chest, asString(R.string.chest_title)) {
    companion object {
        const val TAG = "CHEST"
    }

    /**
     * The last loaded chest info; null until the first load succeeds, and openChest does nothing
     * while it is null.
     */
    private var info: ChestInfoDto? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uifcs.addAll(UIFlavorConfig.chestUifc)
    }

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.open_chest_btn).setOnClickListener { openChest() }
        loadInfo()
    }

    private fun loadInfo(): Unit = trySendRequest {
        doAsyncAndThenUi({ Network.getChestInfo() }) { response ->
            if (response.checkError(requireContext()) { loadInfo() }) return@doAsyncAndThenUi
            val info = response.body()!!.also { info = it }
            IxriTecUtil.saveHasFreeLotteryAttempt(info.hasFreeLotteryAttempt)
            // A missing next-attempt time is stored as 0, which the timer then shows as 0 hours
            // and 0 minutes.
            Preferences.millisToNextChest.putLong(info.nextFreeLotteryAttempt ?: 0)
            requireView().findViewById<TextView>(R.id.chest_jackpot_tv)
                .setDefaultSpannedText(BString.openChestAndGetMoneyString(info.jackpotPayment))
            showAttemptState()
        }
    }

    private fun showAttemptState() {
        val price = info?.price ?: return
        val free = Preferences.hasFreeLotteryAttempt.getBoolean()
        requireView().findViewById<Button>(R.id.open_chest_btn).text =
            if (free) asString(R.string.chest_open_free)
            else asString(R.string.chest_open_paid, price.toInt(), fullCurrencyStr(price, false))
        // Hours and leftover minutes both come from the stored millis: 5,400,000 ms gives 1 hour
        // and 90 % 60 = 30 minutes.
        val millis = Preferences.millisToNextChest.getLong()
        requireView().findViewById<TextView>(R.id.chest_next_free_tv).text =
            if (free) "" else asString(
                R.string.chest_next_free, TimeUnit.MILLISECONDS.toHours(millis), TimeUnit.MILLISECONDS.toMinutes(millis) % 60
            )
    }

    /**
     * A paid attempt needs the balance to cover the price.
     */
    private fun openChest() {
        val info = info ?: return
        // Only a paid attempt is checked; a null balance counts as 0, so with a price of 10 the
        // attempt is refused with the no-balance dialog.
        if (!Preferences.hasFreeLotteryAttempt.getBoolean() && (info.balance ?: 0.0) < info.price) {
            requireContext().showAnyErrorDialog(BString.noBalanceForOpenString())
            return
        }
        doAsyncAndThenUi({ Network.sendChestAttempt() }) { response ->
            if (response.checkError(requireContext()) { openChest() }) return@doAsyncAndThenUi
            val result = response.body()!!
            reportEventMetric("chest_opened")
            requireView().findViewById<TextView>(R.id.chest_prize_tv).text =
                BString.prizeTypeString(result.lotteryPrizeName, result.payment)
            requireView().findViewById<ImageView>(R.id.chest_iv).setImageResource(
                when (result.lotteryPrizeName) {
                    "NO_PRIZE" -> R.drawable.chest_empty
                    "JACKPOT" -> R.drawable.chest_jack_pot
                    else -> R.drawable.chest_some_money
                }
            )
            // Reloading takes the new free flag and timer from the server instead of working them
            // out here.
            loadInfo()
        }
    }
}
