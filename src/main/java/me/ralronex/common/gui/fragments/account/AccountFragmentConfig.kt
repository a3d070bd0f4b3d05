/*
 * Gathers the account screen's title, layout and a map from message keys to the view IDs that
 * display them, with IDs drawn from two R classes.
 */
package me.ralronex.common.gui.fragments.account

import me.ralronex.common.R
import me.ralronex.common.util.helpers.asString

object AccountFragmentConfig {
    /**
     * This is a getter, so the string is resolved again on each read.
     */
    val titleText get() = R.string.main_menu_account_title.asString()

    val layoutRes = R.layout.account

    val keyBindsMap: Map<String, Int> = hashMapOf(
        "message.withdrawal_warning" to R.id.tvTransferInfo,
        "message.withdrawal_instruction" to me.ralronex.tanks.R.id.instructionTv,
        "message.withdrawal_condition" to me.ralronex.tanks.R.id.withdrawInfoTv,
    )
}
