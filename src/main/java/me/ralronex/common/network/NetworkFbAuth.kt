package me.ralronex.common.network

import me.ralronex.common.network.models.withdrawal.FbAuthCredentials
import me.ralronex.common.network.models.withdrawal.FbAuthRequest

/**
 * Sends the Facebook token, FCM token and Network.advertisingId together in one request.
 */
suspend fun Network.fbAuth(facebookIdToken: String, fcmToken: String?) =
    api.facebookAuth(
        FbAuthRequest(FbAuthCredentials(facebookIdToken, fcmToken, advertisingId))
    )
