/*
 * Suspending Network extension that passes the given withdrawal code id unchanged to api and
 * returns its result.
 */
package me.ralronex.common.network

suspend fun Network.activateWithdrawalCode(
    id: Long,
) = api.activateWithdrawalCode(id)
