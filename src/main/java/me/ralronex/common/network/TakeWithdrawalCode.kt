/*
 * Forwards the withdrawal id to the API and returns its response.
 */
package me.ralronex.common.network

suspend fun Network.takeWithdrawalCode(
    id: Long,
) = api.takeWithdrawalCode(id)
