/*
 * Withdrawal request body: the pay system id and an optional account.
 */
package me.ralronex.common.network.models.withdrawal

data class WithdrawalRequest(
    val paySystemId: Long,
    val account: String? = null
)
