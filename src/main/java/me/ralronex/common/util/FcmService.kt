/*
 * Hooks into Firebase Cloud Messaging, which calls onNewToken when the device token changes and
 * onMessageReceived for each incoming message.
 */
package me.ralronex.common.util

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FcmService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {

    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
    }
}
