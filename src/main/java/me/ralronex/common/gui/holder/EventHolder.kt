/*
 * Each bind sets the title, the date, one status and the visibility of every action view from the
 * payout's state and gift code, so a recycled card keeps nothing from the item it showed before.
 */
package me.ralronex.common.gui.holder

import android.text.format.DateFormat
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import me.ralronex.common.R
import me.ralronex.common.network.models.profile.GiftCodeStatusDto
import me.ralronex.common.network.models.withdrawal.WithdrawalDto
import me.ralronex.common.network.models.withdrawal.WithdrawalStateDto
import me.ralronex.common.util.helpers.asString
import me.ralronex.common.util.helpers.showIf
import me.ralronex.common.util.shortCurrencyStr

/**
 * One payout card. The buttons that act on the payout carry its id as their tag, and the code
 * buttons carry its gift code, as EventsAdapter reads them.
 */
class EventHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private fun <T : View> view(id: Int) = itemView.findViewById<T>(id)

    fun setEventData(item: WithdrawalDto) {
        val id = item.id.toString()
        // No gift code, or an empty one, makes hasCode false.
        val code = item.giftCode?.code.orEmpty()
        val codeState = item.giftCode?.state
        val hasCode = code.isNotEmpty()
        val state = item.state

        view<TextView>(R.id.event_title_tv).text = asString(
            R.string.event_title, item.paymentInCurrency?.shortCurrencyStr() ?: "", item.paySystem?.title ?: ""
        )
        view<TextView>(R.id.event_date_tv).text = DateFormat.getDateFormat(itemView.context).format(item.createTime)
        view<TextView>(R.id.event_status_tv).text = asString(
            when {
                codeState == GiftCodeStatusDto.ACTIVATED -> R.string.event_state_activated
                hasCode -> R.string.event_state_code_taken
                state == WithdrawalStateDto.READY -> R.string.event_state_ready
                state == WithdrawalStateDto.NOT_READY -> R.string.event_state_not_ready
                state?.errorString != null -> R.string.event_state_failed
                else -> R.string.event_state_in_progress
            }
        )

        listOf(R.id.withdraw_help_iv, R.id.get_code_btn, R.id.confirmCodeButton).forEach { view<View>(it).tag = id }
        // A card without a code gets an empty tag here, which replaces any code left from a
        // previous item.
        listOf(R.id.code_string_tv, R.id.share_code_btn, R.id.copy_code_btn).forEach { view<View>(it).tag = code }
        view<TextView>(R.id.code_string_tv).text = code

        // Help shows for a payout that is not ready or has failed; both code-fetching buttons show
        // only for a ready payout without a code.
        view<View>(R.id.withdraw_help_iv).showIf(state == WithdrawalStateDto.NOT_READY || state?.errorString != null, true)
        view<View>(R.id.receive_code_btn).showIf(state == WithdrawalStateDto.READY && !hasCode, true)
        view<View>(R.id.get_code_btn).showIf(state == WithdrawalStateDto.READY && !hasCode, true)
        listOf(R.id.code_string_tv, R.id.share_code_btn, R.id.copy_code_btn, R.id.redeem_code_btn)
            .forEach { view<View>(it).showIf(hasCode, true) }
        // Confirm stays visible while a code exists that is not yet activated.
        view<View>(R.id.confirmCodeButton).showIf(hasCode && codeState != GiftCodeStatusDto.ACTIVATED, true)
    }
}
