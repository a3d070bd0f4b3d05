/*
 * Shows withdrawal events as cards in a RecyclerView and turns clicks on those cards into calls to
 * the callbacks passed to the constructor. prepareViewHolder inflates each card, applies the
 * flavor UI configs and attaches all listeners once per holder. The listeners read a withdrawal id
 * or a code from the clicked view's tag, so they rely on that tag holding a String. bindHolder
 * gives any item without a gift code an EMPTY one before EventHolder fills the card. setNewData
 * replaces the adapter's list and uses DiffUtil only when the old and new lists share an id.
 */
package me.ralronex.common.gui.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import me.ralronex.common.R
import me.ralronex.common.config.BString
import me.ralronex.common.config.uifc.UIFlavorConfig
import me.ralronex.common.gui.activities.HelpActivity
import me.ralronex.common.gui.base.BaseRecyclerAdapter
import me.ralronex.common.gui.holder.EventHolder
import me.ralronex.common.gui.util.dialogs.alert
import me.ralronex.common.gui.util.dialogs.showAttentionEventDialog
import me.ralronex.common.network.models.profile.GiftCodeDto
import me.ralronex.common.network.models.profile.GiftCodeStatusDto
import me.ralronex.common.network.models.withdrawal.NotReadyReasonDto
import me.ralronex.common.network.models.withdrawal.WithdrawalDto
import me.ralronex.common.network.models.withdrawal.WithdrawalStateDto
import me.ralronex.common.util.copyToBuffer
import me.ralronex.common.util.findChild
import me.ralronex.common.util.helpers.asColor
import me.ralronex.common.util.helpers.reportEventMetric

/**
 * refreshOnClick receives a completion lambda and must call it when the refresh ends, because only
 * that lambda stops the spinner and re-enables the refresh button.
 */
class EventsAdapter(
    private val activity: Activity,
    private val redeemOnClick: (code: String?) -> Unit,
    private val receiveOnClick: () -> Unit,
    private val getOnClick: (withdrawalId: Long) -> Unit,
    private val refreshOnClick: ((() -> Unit) -> Unit),
    private val confirmOnClick: (withdrawalId: Long) -> Unit,
    private val goToAccountClick: () -> Unit,
) : BaseRecyclerAdapter<WithdrawalDto, EventHolder>() {
    override fun prepareViewHolder(parent: ViewGroup, viewType: Int): EventHolder {
        val context = parent.context
        val itemView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.event_card, parent, false)
        // Each flavor config is applied to the freshly inflated card before any listener is
        // attached, with null as the third argument.
        UIFlavorConfig.eventItemUifc.forEach { it.applyFlavorUiConfig(activity, itemView, null) }
        val holder = EventHolder(itemView)
        val codeStringView = itemView.findChild<View>(R.id.code_string_tv)
        val getButton = itemView.findChild<Button>(R.id.get_code_btn)
        val receiveButton = itemView.findChild<Button>(R.id.receive_code_btn)
        val confirmButton = itemView.findChild<Button>(R.id.confirmCodeButton)
        val redeemButton = itemView.findChild<Button>(R.id.redeem_code_btn)
        val shareButton = itemView.findChild<ImageButton>(R.id.share_code_btn)
        val copyButton = itemView.findChild<ImageButton>(R.id.copy_code_btn)
        val refreshButton = itemView.findChild<ImageView>(R.id.refresh_ibtn)
        val helpButton = itemView.findChild<ImageView>(R.id.withdraw_help_iv)
        // This flag belongs to one holder and is captured by its refresh listener, so while a
        // refresh runs, further taps on that card are ignored.
        var refreshing = false
        refreshButton.setOnClickListener {
            if (!refreshing) {
                // The pivot is the button's centre, read at click time when the view has already
                // been laid out; a 48x48 button rotates around (24, 24).
                val rotation = RotateAnimation(
                    0f,
                    360f,
                    refreshButton.width / 2f,
                    refreshButton.height / 2f
                )
                // 10000 repeats of 400 ms last about 4000 seconds, so the icon in practice spins
                // until clearAnimation runs in the completion lambda.
                rotation.repeatCount = 10000
                rotation.duration = 400
                refreshButton.setBackgroundColor(asColor(R.color.transparent))
                refreshButton.startAnimation(rotation)
                refreshing = true
                // If the callback never calls this lambda, the button keeps spinning and the flag
                // stays true, so later taps do nothing.
                refreshOnClick{
                    refreshing = false
                    refreshButton.clearAnimation()
                    refreshButton.setBackgroundResource(R.drawable.overlay_button)
                }
            }
        }
        helpButton.setOnClickListener {
            // A tag that is not a number throws NumberFormatException; an id not in the current
            // items shows no dialog.
            val withdrawalId = (it.tag as String).toLong()
            val event = items.find { item -> item.id == withdrawalId }

            if (event != null) {
                if (event.state == WithdrawalStateDto.NOT_READY) {
                    // A NOT_READY event must carry a notReadyReason, or this throws.
                    val reason = event.notReadyReason!!
                    val message =
                        BString.getWithdrawErrorMessageString(reason)

                    // A missing game uid leads to the account screen, while fraud and ban reasons
                    // lead to support. Any other reason gets a plain attention dialog.
                    when (reason) {
                        NotReadyReasonDto.GAME_UID_NOT_DEFINED -> showDialogWithAccount(
                            context,
                            BString.eventGameUidNotDefinedString()
                        )
                        NotReadyReasonDto.FRAUD_ALERT,
                        NotReadyReasonDto.ACCOUNT_BANNED,
                        NotReadyReasonDto.IP_BANNED ->
                            showDialogWithSupport(
                                context,
                                BString.getWithdrawErrorMessageString(reason)
                            )
                        else -> context.showAttentionEventDialog(message, null)
                    }
                } else {
                    // For other states a dialog appears only when the state has an errorString, so
                    // a null state or a null error string shows nothing.
                    val errorMsg = event.state?.errorString
                    if (errorMsg != null) {
                        when (event.state) {
                            WithdrawalStateDto.INVALID_ACCOUNT -> showDialogWithAccount(
                                context,
                                BString.eventInvalidAccountString(event.account)
                            )
                            WithdrawalStateDto.FAILED,
                            WithdrawalStateDto.BANNED -> showDialogWithSupport(context, errorMsg)
                            else -> context.showAttentionEventDialog(errorMsg, null)
                        }
                    }
                }

            }
        }
        redeemButton.setOnClickListener {
            // The code to redeem is read from the share button's tag, not from the redeem button's
            // own tag.
            redeemOnClick(shareButton.tag as String)
        }
        // The code is sent as plain text through ACTION_SEND, and the system resolves which app
        // receives it.
        shareButton.setOnClickListener {
            val code = it.tag as String
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, code)
            intent.type = "text/plain"
            context.startActivity(intent)
        }
        copyButton.setOnClickListener {
            copyCode(context, it.tag as String)
        }
        receiveButton.setOnClickListener {
            // The event comes from the first READY item in the whole list, not from the card that
            // was tapped. A null message means no dialog is shown.
            val event = items.find { item -> item.state == WithdrawalStateDto.READY }
            if (event != null) {
                val message = BString.redeemPayoutString(event)
                if (message != null) {
                    context.alert {
                        titleResource = R.string.redeem_payout_accept
                        this.message = message
                        okButton {
                            receiveOnClick()
                        }
                        // This second choice skips the payout, opens the account screen and
                        // records a metric.
                        negativeButton(R.string.main_go_to_account_screen) {
                            goToAccountClick()
                            reportEventMetric("Show Events Account")
                        }
                    }.show()
                }
            }
        }
        getButton.setOnClickListener {
            getOnClick((it.tag as String).toLong())
        }
        // The confirm callback runs only after the user accepts the dialog, and the empty cancel
        // handler just closes it.
        confirmButton.setOnClickListener { v ->
            context.alert {
                titleResource = R.string.code_redeem_accept_title
                messageResource = R.string.code_redeem_accept
                okButton {
                    confirmOnClick((v.tag as String).toLong())
                }

                cancelButton {  }
            }.show()
        }
        // The long click counts as handled only when a non-empty code was copied.
        codeStringView.setOnLongClickListener {
            val code = it.tag as String
            return@setOnLongClickListener copyCode(context, code)
        }
        return holder
    }

    override fun bindHolder(holder: EventHolder, position: Int) {
        // The item is expected to exist at this position, or this throws.
        val item = getItem(position)!!
        // This changes the stored item itself, so later binds of the same item skip this step.
        if (item.giftCode == null) {
            item.giftCode = GiftCodeDto()
            item.giftCode!!.state = GiftCodeStatusDto.EMPTY
        }
        holder.setEventData(item)
    }

    override fun getViewType(position: Int): Int {
        // Every row uses the same card layout.
        return 0
    }

    /**
     * Returns true only for a non-empty code, which lets the long-click listener report whether it
     * handled the event.
     */
    private fun copyCode(context: Context, code: String?): Boolean {
        if(!code.isNullOrEmpty()){
            context.copyToBuffer(code, messageRes = R.string.main_base_code_copied_message)
            return true
        }
        return false
    }

    /**
     * Every null id becomes -1, so several items without an id are all treated by the diff as the
     * same item.
     */
    fun setNewData(newItems: MutableList<WithdrawalDto>) {
        newItems.forEach {
            if (it.id == null) {
                it.id = -1
            }
        }

        // Diff only when the new list shares at least one item with the current one
        if (newItems.any { item -> items.any { it.id == item.id } }) {
            // For example, old ids [1, 2] and new ids [2, 3] share 2, so the diff removes 1 and
            // inserts 3.
            val diffUtilCallback = WithdrawalsDiffUtilCallback(items, newItems)
            val diffResult = DiffUtil.calculateDiff(diffUtilCallback)
            // The cast throws ClassCastException for any MutableList that is not an ArrayList. The
            // items are swapped after the diff is calculated and before it is dispatched, so the
            // adapter already holds the new data when it is notified.
            this.items = newItems as ArrayList<WithdrawalDto>
            diffResult.dispatchUpdatesTo(this)
        } else {
            // With no shared id, the list is replaced without calculating a diff.
            this.items = newItems as ArrayList<WithdrawalDto>
        }
    }

    /**
     * The message is set only when text is non-null, and the only button leads to the account
     * screen.
     */
    private fun showDialogWithAccount(context: Context, text: String?) {
        context.alert {
            titleResource = R.string.main_event_attention_title
            text?.let {
                message = text
            }

            negativeButton(R.string.main_go_to_account_screen) { goToAccountClick() }
        }.show()
    }

    /**
     * The only button opens HelpActivity so the user can contact support; the title stays the same
     * whether or not text is present.
     */
    private fun showDialogWithSupport(context: Context, text: String?) {
        val intent = Intent(context, HelpActivity::class.java)

        context.alert {
            titleResource = R.string.main_event_attention_title
            text?.let {
                message = text
            }

            negativeButton(R.string.support_send_message) { context.startActivity(intent) }
        }.show()

    }

    /**
     * Two items count as the same row when their ids match, with null ids already turned into -1
     * by setNewData.
     */
    private class WithdrawalsDiffUtilCallback(
        private val oldList: List<WithdrawalDto>,
        private val newList: List<WithdrawalDto>
    ) : DiffUtil.Callback() {

        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            oldList[oldItemPosition].id == newList[newItemPosition].id

        /**
         * The contents comparison uses WithdrawalDto's equals, so which changes lead to a rebind
         * depends on how that class defines equality.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            oldList[oldItemPosition] == newList[newItemPosition]

    }
}
