/*
 * Suspends on the API's chest-attempt call and returns its result unchanged.
 */
package me.ralronex.common.network

suspend fun Network.sendChestAttempt() = api.sendChestAttempt()
