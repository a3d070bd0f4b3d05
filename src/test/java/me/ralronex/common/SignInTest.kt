/*
 * Exercises sign-in with Google and Facebook, the consent agreement and logout against the
 * TestBackend server. Each flow is followed by building, with Robolectric, the activity that the
 * previous one started, and passing it that intent. The account used is picked by setting the
 * DEVICE_ACCOUNT fields before sign-in. Outcomes are checked on both sides: in the server's user
 * records and in the app's Preferences for session id and consent.
 */
package me.ralronex.common

import android.app.Activity
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children

import com.facebook.login.LoginManager
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity

import me.ralronex.common.TestBackend.click
import me.ralronex.common.TestBackend.server
import me.ralronex.common.TestBackend.settle
import me.ralronex.common.gui.activities.AgreementActivity
import me.ralronex.common.gui.activities.AuthActivity
import me.ralronex.common.gui.activities.StartActivity
import me.ralronex.common.gui.util.startLogoutActivity
import me.ralronex.common.util.preferences.Preferences

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Before
    fun startServer() {
        // Reading server starts it on first use and points the api and games hosts at it, which
        // has to happen before any activity makes a request.
        server
    }

    /** Starts the app's sign-in, picks the device's account and continues with it. */
    private fun signInWithGoogle(): AuthActivity {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // StartActivity opens AuthActivity for a result, and reusing that intent gives
        // AuthActivity the extras that StartActivity put on it.
        val authIntent = shadowOf(start).nextStartedActivityForResult.intent
        val auth = Robolectric.buildActivity(AuthActivity::class.java, authIntent).setup().get()
        settle()
        auth.click(R.id.google_sign_in_btn)
        val chooser = shadowOf(auth).nextStartedActivityForResult
        // The first tap started the account chooser. Running the chooser's activity yields the
        // result that is handed back to AuthActivity, after which a second tap goes on with the
        // chosen account.
        val hub = Robolectric.buildActivity(SignInHubActivity::class.java, chooser.intent).setup().get()
        shadowOf(auth).receiveResult(chooser.intent, shadowOf(hub).resultCode, shadowOf(hub).resultIntent)
        settle()
        return auth.click(R.id.google_sign_in_btn)
    }

    @Test
    fun newUserSignsInAndAcceptsTheAgreementThatTheServerHolds() {
        GoogleSignIn.DEVICE_ACCOUNT = "new.player@example.com"
        val auth = signInWithGoogle()
        assertEquals(Activity.RESULT_OK, shadowOf(auth).resultCode)
        assertTrue(auth.isFinishing)
        val user = server.userOfAccount("google:new.player@example.com")!!
        // The user exists on the server under the google-prefixed account but has not agreed yet.
        assertFalse(user.gdprConsent)

        val agreement = Robolectric.buildActivity(AgreementActivity::class.java).setup().get()
        val agree = agreement.findViewById<TextView>(R.id.button_agree)
        // The agree button stays disabled until the checkbox is ticked.
        assertFalse(agree.isEnabled)
        agreement.findViewById<CheckBox>(R.id.checkbox_agreement).isChecked = true
        agreement.click(R.id.button_agree)

        assertEquals(Activity.RESULT_OK, shadowOf(agreement).resultCode)
        assertTrue(Preferences.gdprConsent.getBoolean())
        assertTrue(user.gdprConsent)
    }

    @Test
    fun signInThatTheServerRefusesShowsTheDialogAndFacebookThenSignsIn() {
        GoogleSignIn.DEVICE_ACCOUNT = "banned.player@example.com"
        // The account is banned before sign-in so that the server refuses it.
        server.banAccount("google:banned.player@example.com")
        val auth = signInWithGoogle()

        assertFalse(auth.isFinishing)
        // No session id is stored when the server refuses the sign-in.
        assertNull(Preferences.activeSessionId.getString())
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(auth.getString(R.string.cant_authorize_message), message.text.toString())

        // single fails unless the login panel holds exactly one Facebook LoginButton.
        auth.findViewById<LinearLayout>(R.id.loginPanel).children.filterIsInstance<LoginButton>().single().performClick()
        settle()
        assertEquals(Activity.RESULT_OK, shadowOf(auth).resultCode)
        assertNotNull(server.userOfAccount("facebook:" + LoginManager.DEVICE_ACCOUNT))
    }

    @Test
    fun agreementThatTheServerRefusesIsNotTakenAsGiven() {
        TestBackend.signIn()
        // Overwrites the real session id with one that the server answers as ended, so the
        // agreement request fails.
        Preferences.activeSessionId.putString("ended")
        val agreement = Robolectric.buildActivity(AgreementActivity::class.java).setup().get()
        agreement.findViewById<CheckBox>(R.id.checkbox_agreement).isChecked = true
        agreement.click(R.id.button_agree)

        // Consent must stay unset locally when the server refused it.
        assertFalse(Preferences.gdprConsent.getBoolean())
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals("Your session has ended, sign in again", message.text.toString())
        // The failure is reported under its own name, with the server's answer.
        val reported = ShadowLog.getLogsForTag("FirebaseAnalytics").last().msg
        assertTrue(reported.startsWith("event agreement_error {error=") && reported.contains("Your session has ended"))
    }

    @Test
    fun logoutClearsTheSessionAndOpensSignIn() {
        TestBackend.signIn()
        val app = RuntimeEnvironment.getApplication()
        startLogoutActivity(app)

        // Logout removes the stored session before it opens AuthActivity with the logout extra
        // set.
        assertNull(Preferences.activeSessionId.getString())
        val next = shadowOf(app).nextStartedActivity
        assertEquals(AuthActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("logout", false))
    }
}
