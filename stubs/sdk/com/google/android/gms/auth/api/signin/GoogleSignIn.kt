// STAND-IN for Google sign-in (play-services-auth needs Google Play services, which Robolectric
// lacks, and Google's servers can't be reached): the device has one Google account, DEVICE_ACCOUNT;
// signing in gives it with the id token "gsi.<account>", which the backend stand-in accepts.
// Signing out and revoking access clear it.
package com.google.android.gms.auth.api.signin

import android.content.Intent
import android.net.Uri

import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Result
import com.google.android.gms.common.api.Status

class GoogleSignInOptions private constructor(val idTokenClientId: String?) {
    class Builder(options: GoogleSignInOptions) {
        private var clientId = options.idTokenClientId

        fun requestIdToken(clientId: String) = apply { this.clientId = clientId }

        fun requestEmail() = this

        fun requestId() = this

        fun build() = GoogleSignInOptions(clientId)
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(null)
    }
}

class GoogleSignInAccount internal constructor(val email: String) {
    /**
     * Given even when no id token was requested, unlike Google sign-in, which then has none.
     */
    val idToken get() = "gsi.$email"
    val photoUrl: Uri? = null
}

class GoogleSignInResult internal constructor(private val status: Status, val signInAccount: GoogleSignInAccount?) : Result {
    val isSuccess get() = status.isSuccess

    override fun getStatus() = status

    companion object {
        internal fun of(account: String?) =
            if (account == null) GoogleSignInResult(Status(CommonStatusCodes.SIGN_IN_REQUIRED), null)
            else GoogleSignInResult(Status(CommonStatusCodes.SUCCESS), GoogleSignInAccount(account))
    }
}

/** What this device's Google sign-in knows: its account, and the account signed in to the app. */
object GoogleSignIn {
    @JvmField
    var DEVICE_ACCOUNT = "player@example.com"

    internal var signedIn: String? = null

    internal const val EXTRA_ACCOUNT = "googleSignInAccount"

    internal fun resultOf(data: Intent?) = GoogleSignInResult.of(data?.getStringExtra(EXTRA_ACCOUNT)).also {
        if (it.isSuccess) signedIn = it.signInAccount!!.email
    }
}
