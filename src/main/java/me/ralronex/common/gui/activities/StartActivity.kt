package me.ralronex.common.gui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import me.ralronex.common.R
import me.ralronex.common.gui.base.BaseActivity
import me.ralronex.common.network.Network
import me.ralronex.common.network.getProfile
import me.ralronex.common.network.signUp
import me.ralronex.common.util.IxriTecUtil
import me.ralronex.common.util.helpers.checkError
import me.ralronex.common.util.preferences.Preferences

import timber.log.Timber

/**
 * Routes the start of the app: sign-in while there is no session, the user agreement while it is
 * not accepted (and, once it is, the friend's referral code if the user has one), then the profile
 * and the main screen.
 */
class StartActivity : BaseActivity() {
    companion object {
        private const val RC_AUTH = 1
        private const val RC_AGREEMENT = 2
        private const val RC_REFERRAL = 3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        // Only on a fresh start; after recreation the pending result arrives in onActivityResult
        // instead.
        if (savedInstanceState == null) route()
    }

    private fun route() {
        Timber.i("start routing")
        when {
            // A null session id and an empty one both count as signed out.
            Preferences.activeSessionId.getString().isNullOrEmpty() ->
                startActivityForResult(AuthActivity.getMainAuthIntent(true), RC_AUTH)
            !Preferences.gdprConsent.getBoolean() ->
                startActivityForResult(Intent(this, AgreementActivity::class.java), RC_AGREEMENT)
            else -> loadProfile()
        }
    }

    private fun loadProfile(): Unit = doAsync {
        val response = Network.getProfile(false, true, false)
        doOnUi {
            when {
                // The session has ended: sign in again without asking.
                response.code() == 401 -> {
                    Preferences.activeSessionId.putString(null)
                    // The id is cleared first, so a later route sends the user to sign-in again.
                    startActivityForResult(AuthActivity.getRefreshSessionIntent(), RC_AUTH)
                }
                // When checkError returns true nothing more happens here; its lambda runs
                // loadProfile again.
                response.checkError(this@StartActivity) { loadProfile() } -> Unit
                else -> {
                    IxriTecUtil.onUserProfileResponse(response, null)
                    startActivity(MainActivity.getMainIntent(this@StartActivity))
                    finish()
                }
            }
        }
    }

    /**
     * Signs the user up with the friend who shared the code; a code that the server doesn't know is
     * told, and the start goes on.
     */
    private fun sendReferrer(code: String) = doAsync {
        val response = Network.signUp(emptyMap(), code)
        doOnUi {
            // The result is not acted on: route runs whether the code was accepted or not.
            response.checkError(this@StartActivity) {}
            route()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Once the agreement is accepted, the referral step comes before routing again.
            requestCode == RC_AGREEMENT && resultCode == Activity.RESULT_OK ->
                startActivityForResult(Intent(this, RefCodeEnterActivity::class.java), RC_REFERRAL)
            requestCode == RC_REFERRAL ->
                data?.getStringExtra("refCode")?.takeIf { resultCode == Activity.RESULT_OK }?.let(::sendReferrer) ?: route()
            // Branch order matters: an OK agreement is caught above, so this branch serves sign-in
            // and any other OK result.
            resultCode == Activity.RESULT_OK -> route()
            // A silent sign-in that could not finish asks the user to choose.
            requestCode == RC_AUTH && data?.getBooleanExtra("auto", false) == true ->
                startActivityForResult(AuthActivity.getMainAuthIntent(false), RC_AUTH)
            else -> finish()
        }
    }
}
