/*
 * Facebook token with the optional push token and advertising id.
 */
package me.ralronex.common.network.models.withdrawal

data class FbAuthCredentials(
    val token: String,
    val fcmToken: String?,
    val advertisingId: String?
)
