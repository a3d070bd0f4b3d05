// STAND-IN for the Facebook SDK's login (see com/facebook/Facebook.kt).
package com.facebook.login

import com.facebook.AccessToken

class LoginResult(val accessToken: AccessToken)

class LoginManager private constructor() {
    internal var loggedIn: String? = null

    /**
     * The Facebook SDK's logOut also clears the current access token and profile.
     */
    fun logOut() {
        loggedIn = null
    }

    companion object {
        @JvmField
        var DEVICE_ACCOUNT = "100001"

        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
