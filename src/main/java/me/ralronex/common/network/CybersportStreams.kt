/*
 * Suspending Network extension that returns the result of api.cybersportStreams and takes no
 * arguments.
 */
package me.ralronex.common.network

suspend fun Network.cybersportStreams(
) = api.cybersportStreams()
