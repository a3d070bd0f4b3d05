/*
 * Suspending Network extension that returns whatever api.cashbackState yields and takes no
 * arguments.
 */
package me.ralronex.common.network

suspend fun Network.cashbackState(
) = api.cashbackState()
