/*
 * Pages through the user's withdrawals: load(null) starts over and replaces the list, while load
 * with the last page's next value appends the following page once the list can't scroll further
 * down. The adapter's buttons take, confirm or redeem a withdrawal's code, each ending in a fresh
 * load(null), and the withdraw button creates a withdrawal for the selected pay system. After each
 * load, showState sets the empty text and enables the withdraw button from the stored profile.
 */
package me.ralronex.common.gui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import me.ralronex.common.R
import me.ralronex.common.config.AppConfig
import me.ralronex.common.config.BString
import me.ralronex.common.config.uifc.UIFlavorConfig
import me.ralronex.common.gui.activities.FragmentActivity
import me.ralronex.common.gui.adapters.EventsAdapter
import me.ralronex.common.gui.base.BaseFragment
import me.ralronex.common.network.Network
import me.ralronex.common.network.activateWithdrawalCode
import me.ralronex.common.network.createWithdrawal
import me.ralronex.common.network.getWithdrawals
import me.ralronex.common.network.models.withdrawal.WithdrawalRequest
import me.ralronex.common.network.models.withdrawal.WithdrawalStateDto
import me.ralronex.common.network.takeWithdrawalCode
import me.ralronex.common.util.copyToBuffer
import me.ralronex.common.util.helpers.asString
import me.ralronex.common.util.helpers.checkError
import me.ralronex.common.util.helpers.setDefaultSpannedText
import me.ralronex.common.util.helpers.showIf
import me.ralronex.common.util.models.UserProfile
import me.ralronex.common.util.startWebviewActivity

/**
 * Payouts: the user's withdrawals, newest first and paged, with their gift codes; a new
 * withdrawal once the balance reaches the smallest payout.
 */
class EventsFragment : BaseFragment(R.layout.fragment_events, asString(R.string.payouts_title)) {
    companion object {
        const val TAG = "EVENTS"
    }

    private lateinit var adapter: EventsAdapter
    /**
     * Cursor for the next page from the last response; null means there is none, and loadMore then
     * does nothing.
     */
    private var next: Int? = null
    /**
     * True while a page request is out, so repeated scroll events at the bottom don't start a
     * second one.
     */
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uifcs.addAll(UIFlavorConfig.payoutsUifc)
    }

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        adapter = EventsAdapter(
            requireActivity(),
            redeemOnClick = { code ->
                code?.let {
                    requireContext().copyToBuffer(it)
                    startWebviewActivity(asString(R.string.redeem_code_url, it))
                }
            },
            receiveOnClick = { adapter.items.firstOrNull { it.state == WithdrawalStateDto.READY }?.id?.let(::takeCode) },
            getOnClick = ::takeCode,
            refreshOnClick = { done -> load(null, done) },
            confirmOnClick = ::activateCode,
            goToAccountClick = {
                startActivity(Intent(requireContext(), FragmentActivity::class.java).putExtra("TAG", "ACCOUNT_FRAGMENT"))
            }
        )
        view.findViewById<RecyclerView>(R.id.events_rv).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@EventsFragment.adapter
            // The next page is asked for when the list is scrolled to its end.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (!recyclerView.canScrollVertically(1)) loadMore()
                }
            })
        }
        view.findViewById<SwipeRefreshLayout>(R.id.events_swipe_refresh).setOnRefreshListener { load(null) }
        view.findViewById<View>(R.id.withdraw_btn).setOnClickListener { createWithdrawal() }
        load(null)
    }

    fun loadMore() {
        next?.takeIf { !loading }?.let { load(it) }
    }

    private fun load(before: Int?, done: () -> Unit = {}) {
        loading = true
        trySendRequest {
            doAsyncAndThenUi({ Network.getWithdrawals(before) }) { response ->
                loading = false
                // Like loading above, the caller's done and the refresh spinner end before the
                // error check, so they end even when the request fails.
                done()
                requireView().findViewById<SwipeRefreshLayout>(R.id.events_swipe_refresh).isRefreshing = false
                if (response.checkError(requireContext()) { load(before, done) }) return@doAsyncAndThenUi
                val body = response.body()!!
                // A refresh starts from an empty list; a next page is added after a copy of the
                // current items.
                val items = ArrayList(if (before == null) listOf() else adapter.items)
                items.addAll(body.data.orEmpty())
                next = body.next
                adapter.setNewData(items)
                adapter.notifyDataSetChanged()
                showState()
            }
        }
    }

    private fun showState() {
        val user = UserProfile.loadFromSettings()
        requireView().findViewById<TextView>(R.id.events_empty_tv).apply {
            // apply changes the loaded user itself, so a missing minSumStr becomes "0" for this
            // text and also for the minSum read below.
            setDefaultSpannedText(BString.withdrawEventsEmptyString(user.apply { minSumStr = minSumStr ?: "0" }))
            showIf(adapter.itemCount == 0)
        }
        val minSum = user.minSumStr?.toDoubleOrNull()
        // Enabled only with a numeric minimum, a balance at least that size and a selected pay
        // system: a minimum of 5 with a balance of 4.2 leaves it off.
        requireView().findViewById<View>(R.id.withdraw_btn).isEnabled =
            minSum != null && user.balance >= minSum && AppConfig.selectedPaySystem != null
    }

    private fun createWithdrawal() {
        // Without a selected pay system the tap does nothing.
        val paySystem = AppConfig.selectedPaySystem ?: return
        doAsyncAndThenUi({ Network.createWithdrawal(WithdrawalRequest(paySystem.id, UserProfile.loadFromSettings().gameName)) }) { response ->
            if (response.checkError(requireContext()) { createWithdrawal() }) return@doAsyncAndThenUi
            load(null)
        }
    }

    /**
     * Taking or confirming a code reloads the whole list from the start on success, so the item's
     * new state comes from the server.
     */
    private fun takeCode(id: Long): Unit = doAsyncAndThenUi({ Network.takeWithdrawalCode(id) }) { response ->
        if (!response.checkError(requireContext()) { takeCode(id) }) load(null)
    }

    private fun activateCode(id: Long): Unit = doAsyncAndThenUi({ Network.activateWithdrawalCode(id) }) { response ->
        if (!response.checkError(requireContext()) { activateCode(id) }) load(null)
    }
}
