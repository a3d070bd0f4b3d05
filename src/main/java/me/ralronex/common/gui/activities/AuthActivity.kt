/*
 * Runs Google sign-in, plus Facebook sign-in when AppConfig enables it, then trades the resulting
 * identity token with the server for a session id, which it stores in Preferences. Extras on the
 * launching intent decide three things: whether a layout is shown, whether stored Google access is
 * revoked, and whether sign-in proceeds without user input. onStart connects the GoogleApiClient,
 * and onConnected then either revokes access or starts a silent sign-in. Silent sign-in, the
 * sign-in dialog and the Facebook button all report to result handlers, which set loggedIn and the
 * token fields that finishAuth reads in doAsync. The activity finishes with RESULT_OK once a
 * session is stored, or with RESULT_CANCELED carrying the "auto" flag.
 */
package me.ralronex.common.gui.activities

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.firebase.iid.FirebaseInstanceId
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import me.ralronex.common.R
import me.ralronex.common.config.AppConfig
import me.ralronex.common.config.uifc.UIFlavorConfig
import me.ralronex.common.gui.base.BaseActivity
import me.ralronex.common.gui.util.dialogs.showCantAuthorizeDialog
import me.ralronex.common.network.Network
import me.ralronex.common.network.auth
import me.ralronex.common.network.fbAuth
import me.ralronex.common.util.IxriTecUtil
import me.ralronex.common.util.createIntent
import me.ralronex.common.util.isNetworkAvailable
import me.ralronex.common.util.parseErrorBodyAsResponseOrNull
import me.ralronex.common.util.helpers.asPx
import me.ralronex.common.util.helpers.hide
import me.ralronex.common.util.helpers.invisible
import me.ralronex.common.util.helpers.reportEventMetric
import me.ralronex.common.util.helpers.reportRequestErrorMetric
import me.ralronex.common.util.helpers.show
import me.ralronex.common.util.helpers.showIf
import me.ralronex.common.util.preferences.Preferences

import timber.log.Timber

/**
 * Implements the GoogleApiClient callbacks itself, so onConnected and onConnectionFailed drive the
 * flow after every connect made in onStart.
 */
class AuthActivity : BaseActivity(), GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    companion object {
        val TAG: String = AuthActivity::class.java.name
        /**
         * Request codes for the sign-in dialog and the Play services resolution. onActivityResult
         * handles only RC_SIGN_IN itself and passes every other code to the superclass.
         */
        private const val RC_SIGN_IN = 0
        private const val RC_RESOLUTION = 1
        private const val RC_AUTH = 2
        private const val EMAIL = "email"

        /**
         * With "logout" true, onConnected revokes Google access and shows the signed-out UI. With
         * "auto" false, no silent sign-in follows.
         */
        fun getLogoutIntent(): Intent = createIntent(AuthActivity::class.java).apply {
            putExtra("startForResult", true)
            putExtra("logout", true)
            putExtra("auto", false)
        }

        /**
         * With "hasContentView" false, no layout is inflated and the theme is transparent. A
         * successful silent sign-in then goes straight to finishAuth without showing anything.
         */
        fun getRefreshSessionIntent(): Intent = createIntent(AuthActivity::class.java).apply {
            putExtra("hasContentView", false)
            putExtra("auto", true)
            putExtra("logout", false)
        }

        /**
         * Auto sign-in is forced off when Facebook login exists. For example,
         * getMainAuthIntent(true) with hasFacebookLogin true yields "auto" = false, so the user
         * picks a provider.
         */
        fun getMainAuthIntent(auto: Boolean): Intent = createIntent(AuthActivity::class.java).apply {
            putExtra("auto", auto && !AppConfig.hasFacebookLogin)
            putExtra("logout", false)
        }
    }

    /**
     * Receives activity results in onActivityResult so that the callback registered on the
     * Facebook LoginButton in initUI fires.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    /**
     * Filled asynchronously in onCreate. It may still be null when finishAuth sends it.
     */
    private var fcmToken: String? = null
    /**
     * finishAuth prefers googleIdToken over fbIdToken. logout clears both.
     */
    private var googleIdToken: String? = null
    private var fbIdToken: String? = null

    private var doAutoLogin: Boolean = false
    private var doClearSession: Boolean = false
    private var hasContentView: Boolean = false
    /**
     * True while the pending Google result comes from trySilentSignIn. On failure this makes
     * handleGoogleSignInResult fall back to the dialog instead of reporting an error.
     */
    private var silentSignIn: Boolean = false
    private var loggedIn: Boolean = false

    private var googleApiClient: GoogleApiClient? = null
    private var googleAccount: GoogleSignInAccount? = null
    private var fbSignInBtn: LoginButton? = null

    override fun onConnectionSuspended(cause: Int) = Unit

    /**
     * When an intent is present, missing extras default to showing the layout, no logout and no
     * auto sign-in. A null intent turns auto sign-in on instead.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent != null) {
            hasContentView = this.intent.getBooleanExtra("hasContentView", true)
            doClearSession = this.intent.getBooleanExtra("logout", false)
            doAutoLogin = this.intent.getBooleanExtra("auto", false)
        } else {
            hasContentView = true
            doClearSession = false
            doAutoLogin = true
        }

        Timber.i("handle intent\nhasContentView: %s\ndoClearSession: %s\ndoAutoLogin: %s",
            hasContentView,
            doClearSession,
            doAutoLogin)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        handleIntent(intent)

        // Without a layout the activity stays transparent, but showSignedOutUI can still inflate
        // the layout later if sign-in fails.
        if (hasContentView) {
            initUI()
        } else {
            setTheme(R.style.AppTheme_Transparent)
        }

        uifcs.addAll(UIFlavorConfig.authorizeUifc)

        // Requests an ID token for the server client id, plus email and id.
        // handleGoogleSignInResult stores that token as googleIdToken.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).apply {
            var clientId = AppConfig.googleApiClientId
            // a client id without a dash has its first character stripped
            if (!clientId.contains("-")) clientId = clientId.substring(1)
            requestIdToken(clientId)
            requestEmail()
            requestId()
        }

        try {
            googleApiClient = GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso.build())
                .build()
        } catch (e: Exception) {
            // On failure googleApiClient stays null; the failure is only logged here.
            Timber.e(e, "error while building googleApiClient")
        }

        // This listener is scoped to the activity, so a token that arrives after the activity
        // stops is dropped.
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(this) {
            Timber.i("update fcm token")
            fcmToken = it.token
        }

        // findViewById returns null when no layout was set, so the flavor configs are applied only
        // when the auth layout is shown.
        findViewById<View>(R.id.auth_root_fl)?.let { applyUifcs(this, it, savedInstanceState) }
    }

    private fun initUI() {
        setContentView(R.layout.auth)
        setTheme(R.style.AppTheme)

        if (AppConfig.hasFacebookLogin) {
            // Clears any current Facebook login, so the button starts a new login instead of
            // reusing an old token.
            LoginManager.getInstance().logOut()
            fbSignInBtn = LoginButton(this)
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(0, 30.asPx(), 0, 30.asPx())
                gravity = Gravity.CENTER
            }
            fbSignInBtn?.layoutParams = params
            findViewById<LinearLayout>(R.id.loginPanel).addView(fbSignInBtn)
            fbSignInBtn?.show()
            fbSignInBtn?.setReadPermissions(listOf(EMAIL))
            fbSignInBtn?.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    handleFbSignInResult(loginResult)
                }

                // A cancelled Facebook login ends the activity with RESULT_CANCELED.
                override fun onCancel() {
                    setCancelResult()
                    finish()
                }

                override fun onError(exception: FacebookException) {
                    Timber.e(if (isNetworkAvailable(this@AuthActivity)) "Auth unknown error" else "Auth internet error")
                    showErrorDialog()
                }
            })
        }

        findViewById<SignInButton>(R.id.google_sign_in_btn).apply {
            setOnClickListener { onGoogleSignInClick() }
        }

        // In auto mode only the progress bar shows while sign-in runs. In manual mode only the
        // login panel shows.
        if (doAutoLogin) {
            findViewById<LinearLayout>(R.id.loginPanel).hide()
        } else {
            findViewById<ProgressBar>(R.id.loading_pb).hide()
        }
    }

    /**
     * Covers three cases: a result already available is handled at once, a pending one is handled
     * by its callback, and a cancelled one falls back to the interactive dialog.
     */
    private fun trySilentSignIn() {
        silentSignIn = true
        val pendingResult = Auth.GoogleSignInApi.silentSignIn(googleApiClient)

        if (pendingResult.isDone) {
            handleGoogleSignInResult(pendingResult.get())

        } else if (!pendingResult.isCanceled) {
            pendingResult.setResultCallback { result -> handleGoogleSignInResult(result) }

        } else {
            signInWithDialog()
        }
    }

    /**
     * The result comes back through onActivityResult with RC_SIGN_IN.
     */
    private fun signInWithDialog() {
        silentSignIn = false
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient),
            RC_SIGN_IN)
    }

    private fun onGoogleSignInClick() {
        Timber.i("starting google sign in with loggedIn: %s", loggedIn)
        // When already signed in (showSignedInUI keeps the button visible in manual mode), a click
        // sends the stored token instead of signing in again.
        if (!loggedIn) signInWithDialog() else finishAuth()
    }

    override fun onStart() {
        super.onStart()
        // onConnected runs after every connect, so returning to this activity can repeat the
        // silent sign-in or revoke step.
        googleConnect(false)
    }

    override fun onStop() {
        super.onStop()
        googleApiClient!!.disconnect()
    }

    private fun setLoadingPanelVisibility(visibility: Int) {
        findViewById<ProgressBar>(R.id.loading_pb)?.visibility = visibility
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        // Hides the progress bar before either trying a resolution or showing the Play services
        // error dialog.
        setLoadingPanelVisibility(View.GONE)
        if (connectionResult.hasResolution()) {
            try {
                // Its result is not a sign in result; onStart connects again on return.
                connectionResult.startResolutionForResult(this, RC_RESOLUTION)
            } catch (e: IntentSender.SendIntentException) {
                // If the resolution cannot be started, the client simply reconnects.
                googleConnect(true)
                Timber.e("GoogleAuth $e")
            }

        } else {
            Timber.e("GoogleAuth Error: " + connectionResult.errorMessage)
            showGoogleErrorDialog(connectionResult.errorCode)
        }
    }

    private fun googleConnect(reconnect: Boolean) {
        // The progress bar is shown only in auto mode, where the login panel is hidden.
        if (doAutoLogin) setLoadingPanelVisibility(View.VISIBLE)

        if (reconnect) {
            googleApiClient!!.reconnect()
        } else {
            googleApiClient!!.connect()
        }
    }

    internal fun logout() {
        // Google sign-out is requested only when the client is fully connected; the Facebook
        // logout and the field resets always run.
        if (!googleApiClient!!.isConnecting && googleApiClient!!.isConnected) {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback { status -> }
        }

        if (AppConfig.hasFacebookLogin) {
            LoginManager.getInstance().logOut()
        }
        loggedIn = false
        // A token of the signed-out account is not sent again.
        googleIdToken = null
        fbIdToken = null
    }

    /**
     * Revokes the app's Google access and marks the user signed out.
     */
    private fun revokeAccess(): Boolean {
        Auth.GoogleSignInApi.revokeAccess(googleApiClient).setResultCallback { status -> }
        loggedIn = false
        return false
    }

    private fun finishAuth() {
        // A Google token picks Network.auth(fcmToken, token); otherwise Network.fbAuth(token,
        // fcmToken) is used, with the argument order swapped. When both tokens are null, nothing
        // is sent and the UI is left unchanged.
        val isGoogleToken = googleIdToken != null
        (googleIdToken ?: fbIdToken)?.let { token ->
            doAsync {
                val response = when(isGoogleToken) {
                    false -> Network.fbAuth(token, fcmToken)
                    true -> Network.auth(fcmToken, token)
                }
                if (response?.isSuccessful == true) {
                    Timber.i("logged in successfully")
                    reportEventMetric("auth_success")
                    // Resets both message flags after a new login and stores the session id from
                    // the response body before finishing with RESULT_OK.
                    IxriTecUtil.isMaintenanceMessageViewed = false
                    IxriTecUtil.isInfoMessageViewed = false
                    Preferences.activeSessionId.putString(response.body()!!.sessionId)
                    doOnUi { finishSuccess() }
                } else {
                    // A null response (no reply) and an error status take the same path.
                    Timber.e("Auth Error response: ${response?.errorBody()?.string()?.parseErrorBodyAsResponseOrNull()?.exception}")
                    reportRequestErrorMetric("Auth Error", response)
                    // logout clears both tokens before the signed-out UI and the error dialog are
                    // shown on the UI thread.
                    logout()
                    doOnUi {
                        showSignedOutUI()
                        showErrorDialog()
                    }
                }
            }
        }
    }

    internal fun showSignedOutUI() {
        // The refresh flow has no layout, so one is inflated here before any view is looked up.
        if (!hasContentView) {
            hasContentView = true
            initUI()
        }
        findViewById<SignInButton>(R.id.google_sign_in_btn).show()
        fbSignInBtn?.showIf(AppConfig.hasFacebookLogin)
        findViewById<TextView>(R.id.account_name_tv).invisible()
        findViewById<ImageView>(R.id.account_iv).setImageResource(R.drawable.account_splash)
        findViewById<TextView>(R.id.auth_caption_tv).setText(R.string.authCaptionLogin)
        findViewById<TextView>(R.id.auth_caption_tv).show()
        setLoadingPanelVisibility(View.GONE)
    }

    /**
     * In auto mode, finishAuth runs after the account image load succeeds or fails, or at once
     * when there is no photo. In manual mode it waits for a click on the Google button.
     */
    private fun showSignedInUI() {
        val email = googleAccount?.email
        val photoUrl: String? = googleAccount?.photoUrl?.toString()?.let {
            // Appends "0" to the account photo URL before loading it.
            it + "0"
        }

        if (doAutoLogin) {
            findViewById<SignInButton>(R.id.google_sign_in_btn).hide()
            fbSignInBtn?.hide()
            findViewById<TextView>(R.id.auth_caption_tv).hide()

        } else {
            findViewById<SignInButton>(R.id.google_sign_in_btn).show()
            fbSignInBtn?.hide()
            setLoadingPanelVisibility(View.GONE)
            findViewById<TextView>(R.id.auth_caption_tv).setText(R.string.authCaptionContinue)
        }

        findViewById<TextView>(R.id.account_name_tv).show()
        findViewById<LinearLayout>(R.id.loginPanel).show()

        if (email != null) {
            findViewById<TextView>(R.id.account_name_tv).text = email
        }

        if (photoUrl != null) {
            // Picasso failures, whether thrown or reported through the callback, still continue to
            // finishAuth in auto mode.
            try {
                Picasso.get().load(photoUrl).into(findViewById<ImageView>(R.id.account_iv), object : Callback {
                    override fun onSuccess() {
                        if (doAutoLogin) finishAuth()
                    }

                    override fun onError(e: Exception) {
                        Timber.e(e, "error while loading image with Picasso")
                        if (doAutoLogin) finishAuth()
                    }
                })
            } catch (e: Exception) {
                Timber.e(e, "error while loading image with Picasso")
                if (doAutoLogin) finishAuth()
            }

        } else if (doAutoLogin) {
            finishAuth()
        }
    }

    internal fun finishSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun setCancelResult() {
        // The caller receives the "auto" flag, so it can tell a cancelled automatic attempt from a
        // manual one.
        setResult(Activity.RESULT_CANCELED, Intent().putExtra("auto", doAutoLogin))
    }

    private fun showGoogleErrorDialog(errorCode: Int) {
        try {
            // Dismissing the Play services dialog returns to the signed-out UI.
            GooglePlayServicesUtil.getErrorDialog(errorCode, this, RC_RESOLUTION) {
                showSignedOutUI()
            }.show()
        } catch (e: Exception) {
            Timber.e("Unable to show google error dialog " + e)
        }
    }

    /**
     * Both dialog callbacks lead back to the signed-out UI.
     */
    internal fun showErrorDialog() = showCantAuthorizeDialog(this, ::showSignedOutUI, ::showSignedOutUI)

    override fun onBackPressed() {
        setCancelResult()
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes every result to the Facebook callback manager first, so Facebook login results
        // reach the LoginButton callback.
        callbackManager?.onActivityResult(requestCode, resultCode, data)

        // The sign in dialog returns here with RC_SIGN_IN.
        if (requestCode == RC_SIGN_IN) {
            handleGoogleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data))
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The cases run in order. Success stores the account and token, then shows the account or
     * authenticates directly. A failed silent attempt opens the dialog, after logout if the status
     * is SIGN_IN_REQUIRED. A failed dialog in auto mode finishes cancelled. Any other failure
     * shows the error dialog.
     */
    private fun handleGoogleSignInResult(result: GoogleSignInResult?) {
        val status: String? = result?.status?.toString()
        Timber.w("finish handling sign in result with status: %s", status)
        loggedIn = result?.isSuccess == true

        if (loggedIn) {
            // result is non-null here, because loggedIn is true only when result?.isSuccess is
            // true.
            googleAccount = result!!.signInAccount
            googleIdToken = googleAccount!!.idToken
            if (hasContentView) {
                showSignedInUI()
            } else {
                finishAuth()
            }
        } else if (silentSignIn) {
            if (result?.status?.statusCode == CommonStatusCodes.SIGN_IN_REQUIRED) logout()
            signInWithDialog()

        } else if (doAutoLogin) {
            setCancelResult()
            finish()
        } else {
            Timber.e(if (isNetworkAvailable(this)) "Auth unknown error" else "Auth internet error")
            showErrorDialog()
        }
    }

    private fun handleFbSignInResult(result: LoginResult?) {
        Timber.w("finish handling fb sing in result")
        // A null result or an expired access token counts as a failed login.
        loggedIn = result?.run { !accessToken.isExpired } ?: false
        if (loggedIn) {
            fbIdToken = result?.accessToken?.token
            finishAuth()
        } else if (doAutoLogin) {
            setCancelResult()
            finish()
        } else {
            Timber.e(if (isNetworkAvailable(this)) "Auth unknown error" else "Auth internet error")
            showErrorDialog()
        }
    }

    override fun onConnected(bundle: Bundle?) {
        // doClearSession is reset after revoking, so later reconnects in onStart do not revoke
        // again. In manual mode nothing starts here until the user clicks.
        if (doClearSession) {
            revokeAccess()
            doClearSession = false
            showSignedOutUI()
        } else if (doAutoLogin) {
            trySilentSignIn()
        }
    }
}
