/*
 * Suspending Network extension that calls api.cashbackStart with no arguments and returns its
 * result.
 */
package me.ralronex.common.network

suspend fun Network.cashbackStart(
) = api.cashbackStart()
