/*
 * Wraps the credentials as the body of a Facebook sign-in request.
 */
package me.ralronex.common.network.models.withdrawal

data class FbAuthRequest(
    val credentials: FbAuthCredentials
)
