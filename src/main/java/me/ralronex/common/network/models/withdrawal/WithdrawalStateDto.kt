package me.ralronex.common.network.models.withdrawal

import me.ralronex.common.R
import me.ralronex.common.util.helpers.asString

/**
 * Where a withdrawal stands; the states that went wrong carry the text that explains them.
 */
enum class WithdrawalStateDto(private val errorRes: Int?) {
    /**
     * States with a null errorRes give a null errorString.
     */
    NOT_READY(null),
    READY(null),
    IN_PROGRESS(null),
    SUCCESS(null),
    INVALID_ACCOUNT(R.string.withdrawal_state_invalid_account),
    FAILED(R.string.withdrawal_state_failed),
    BANNED(R.string.withdrawal_state_banned);

    /**
     * The text is looked up on each read rather than stored.
     */
    val errorString: String?
        get() = errorRes?.let { asString(it) }
}
