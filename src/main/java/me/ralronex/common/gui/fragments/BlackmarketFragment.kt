/*
 * Reads the pay system from the fragment's arguments, loads its blackmarket state on start, and
 * sends a try when the button is tapped. The info load and each try answer with the same
 * BlackmarketResponse, so both end in show, which rewrites the price, chance, tries and result
 * texts in place.
 */
package me.ralronex.common.gui.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView

import me.ralronex.common.R
import me.ralronex.common.gui.base.BaseFragment
import me.ralronex.common.network.Network
import me.ralronex.common.network.blackmarketInfo
import me.ralronex.common.network.blackmarketTry
import me.ralronex.common.network.models.blackmarket.BlackmarketResponse
import me.ralronex.common.network.models.profile.PaySystemDto
import me.ralronex.common.util.fullCurrencyStr
import me.ralronex.common.util.helpers.asString
import me.ralronex.common.util.helpers.checkError
import me.ralronex.common.util.helpers.showIf
import me.ralronex.common.util.withArgs

/**
 * The blackmarket of the user's pay system: a paid try that may win a gift card.
 */
class BlackmarketFragment : BaseFragment(R.layout.fragment_blackmarket, asString(R.string.blackmarket_title)) {
    companion object {
        const val TAG = "BLACKMARKET"

        /**
         * The pay system travels in the arguments under PAY_SYSTEM, so Android restores it when it
         * recreates the fragment.
         */
        fun create(ps: PaySystemDto?) = BlackmarketFragment() withArgs ("PAY_SYSTEM" to ps)
    }

    private val paySystem get() = arguments?.getParcelable<PaySystemDto>("PAY_SYSTEM")!!

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.blackmarket_try_btn).setOnClickListener { tryLuck() }
        load()
    }

    private fun load(): Unit = trySendRequest {
        doAsyncAndThenUi({ Network.blackmarketInfo(paySystem) }) { response ->
            if (!response.checkError(requireContext()) { load() }) show(response.body()!!)
        }
    }

    /**
     * A failed try is sent again through the lambda given to checkError; a success shows the new
     * state at once, without a separate info load.
     */
    private fun tryLuck(): Unit = doAsyncAndThenUi({ Network.blackmarketTry(paySystem) }) { response ->
        if (!response.checkError(requireContext()) { tryLuck() }) show(response.body()!!)
    }

    private fun show(state: BlackmarketResponse) {
        requireView().findViewById<TextView>(R.id.blackmarket_info_tv).text = asString(
            R.string.blackmarket_info, paySystem.title ?: "", state.price.toInt(), fullCurrencyStr(state.price, false), state.chancePercent
        )
        requireView().findViewById<TextView>(R.id.blackmarket_tries_tv).text = asString(R.string.blackmarket_tries, state.tries)
        requireView().findViewById<TextView>(R.id.blackmarket_result_tv).apply {
            // The result line stays hidden while won is null; true shows the winning text with the
            // code, or an empty one, and false shows the losing text.
            showIf(state.won != null)
            text = if (state.won == true) asString(R.string.blackmarket_won, state.code ?: "") else asString(R.string.blackmarket_lost)
        }
    }
}
