/*
 * Suspending Network extension that calls api.cashbackTake with no arguments and returns its
 * result.
 */
package me.ralronex.common.network

suspend fun Network.cashbackTake(
) = api.cashbackTake()
