package me.ralronex.common.network

import me.ralronex.common.network.models.withdrawal.WithdrawalRequest

/**
 * The caller builds withdrawalRequest; this function adds no validation before sending.
 */
suspend fun createWithdrawal(
    api: Api,
    withdrawalRequest: WithdrawalRequest,
) = api.createWithdrawal(withdrawalRequest)
