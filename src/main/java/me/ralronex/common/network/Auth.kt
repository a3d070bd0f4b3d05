/*
 * Suspending Network extension that passes the nullable fcmToken and the required googleIdToken
 * straight to api.auth.
 */
package me.ralronex.common.network

suspend fun Network.auth(
    fcmToken: String?,
    googleIdToken: String,
) = api.auth(fcmToken, googleIdToken)
