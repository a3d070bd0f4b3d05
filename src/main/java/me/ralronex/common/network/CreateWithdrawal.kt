/*
 * Suspending Network extension that passes the caller-built WithdrawalRequest unchanged to
 * api.createWithdrawal.
 */
package me.ralronex.common.network

import me.ralronex.common.network.models.withdrawal.WithdrawalRequest

suspend fun Network.createWithdrawal(
    withdrawalRequest: WithdrawalRequest,
) = api.createWithdrawal(withdrawalRequest)
