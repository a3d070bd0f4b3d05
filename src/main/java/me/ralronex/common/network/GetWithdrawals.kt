package me.ralronex.common.network

/**
 * A page of the user's withdrawals, those before the given id, or the newest without one.
 */
suspend fun Network.getWithdrawals(before: Int?) = api.getWithdrawals(beforeId = before, success = false)
