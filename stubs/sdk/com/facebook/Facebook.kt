// STAND-IN for the Facebook SDK's login (Facebook's servers can't be reached here): the device's
// Facebook account is DEVICE_ACCOUNT, and logging in gives its access token "fb.<account>", which the
// backend stand-in accepts.
package com.facebook

import android.content.Intent

interface FacebookCallback<T> {
    fun onSuccess(result: T)
    fun onCancel()
    fun onError(exception: FacebookException)
}

class FacebookException(message: String) : RuntimeException(message)

class AccessToken(val token: String) {
    /**
     * Never expired in this stub, unlike the Facebook SDK, where it follows the token's expiry
     * date.
     */
    val isExpired = false
}

interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = object : CallbackManager {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = false
        }
    }
}
