// STAND-IN for Google sign-in (see GoogleSignIn.kt): the account chooser, which picks the device's
// account at once.
package com.google.android.gms.auth.api.signin.internal

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.google.android.gms.auth.api.signin.GoogleSignIn

class SignInHubActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_OK, Intent().putExtra("googleSignInAccount", GoogleSignIn.DEVICE_ACCOUNT))
        finish()
    }
}
