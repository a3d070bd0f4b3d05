// STAND-IN for the Facebook SDK's login (see com/facebook/Facebook.kt): a plain button that logs in
// the device's Facebook account.
package com.facebook.login.widget

import android.content.Context
import android.widget.Button

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

class LoginButton(context: Context) : Button(context) {
    private var callback: FacebookCallback<LoginResult>? = null

    init {
        text = "Log in with Facebook"
        // Logs in at once, while the Facebook SDK's button first opens Facebook's login.
        setOnClickListener {
            val account = LoginManager.DEVICE_ACCOUNT
            LoginManager.getInstance().loggedIn = account
            callback?.onSuccess(LoginResult(AccessToken("fb.$account")))
        }
    }

    fun setReadPermissions(permissions: List<String>) = Unit

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        this.callback = callback
    }
}
