/*
 * Suspending Network extension that returns the result of api.cybersportTop and takes no
 * arguments.
 */
package me.ralronex.common.network

suspend fun Network.cybersportTop(
) = api.cybersportTop()
