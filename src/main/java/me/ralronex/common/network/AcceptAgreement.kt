/*
 * Suspending Network extension that forwards to api.acceptAgreement with no arguments and returns
 * its result.
 */
package me.ralronex.common.network

suspend fun Network.acceptAgreement(
) = api.acceptAgreement()
