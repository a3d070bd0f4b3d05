// STAND-IN for Google sign-in (see signin/GoogleSignIn.kt).
package com.google.android.gms.auth.api

import android.content.Intent

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.OptionalPendingResult
import com.google.android.gms.common.api.Status

object Auth {
    @JvmField
    val GOOGLE_SIGN_IN_API = Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API")

    @JvmField
    val GoogleSignInApi = SignInApi()

    class SignInApi internal constructor() {
        /** Done at once: the account signed in before, or SIGN_IN_REQUIRED. */
        fun silentSignIn(client: GoogleApiClient?) = OptionalPendingResult(
            GoogleSignIn.signedIn?.let { GoogleSignInResult.of(it) } ?: GoogleSignInResult.of(null)
        )

        fun getSignInIntent(client: GoogleApiClient?) = Intent(client!!.context, SignInHubActivity::class.java)

        fun getSignInResultFromIntent(data: Intent?): GoogleSignInResult? = GoogleSignIn.resultOf(data)

        fun signOut(client: GoogleApiClient?) = cleared()

        fun revokeAccess(client: GoogleApiClient?) = cleared()

        // Signing out and revoking both forget the account and succeed at once, while in Play
        // services their results may come later and revoking also withdraws granted access.
        private fun cleared(): OptionalPendingResult<Status> {
            GoogleSignIn.signedIn = null
            return OptionalPendingResult(Status(CommonStatusCodes.SUCCESS))
        }
    }
}
