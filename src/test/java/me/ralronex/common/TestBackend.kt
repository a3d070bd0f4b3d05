package me.ralronex.common

import android.app.Activity
import android.content.Intent
import android.os.Looper

import kotlinx.coroutines.runBlocking

import me.ralronex.common.gui.activities.FragmentActivity
import me.ralronex.common.network.Network
import me.ralronex.common.network.auth
import me.ralronex.common.network.getProfile
import me.ralronex.common.util.IxriTecUtil
import me.ralronex.common.util.preferences.Preferences

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import stubs.server.BackendServer

/**
 * The backend stand-in, started once for all tests with the app's hosts pointed at it, and the
 * steps that the tests share.
 */
object TestBackend {
    /**
     * Lazy, so the first use in the process starts the server once and sets the host properties.
     * Tests touch it before any network call.
     */
    val server: BackendServer by lazy {
        BackendServer().start().also {
            System.setProperty("api.host", it.apiHost)
            System.setProperty("games.host", it.gamesHost)
        }
    }

    /**
     * Counter for default accounts. With nanoTime, each signIn makes a fresh user on the shared
     * server.
     */
    private var accounts = 0

    /** Signs a new user in as the app does, with consent given, and loads its profile. */
    fun signIn(account: String = "player${++accounts}.${System.nanoTime()}@example.com"): BackendServer.User = runBlocking {
        server
        // The "gsi." token signs in the account "google:$account" that is read back below.
        val auth = Network.auth(null, "gsi.$account")
        Preferences.activeSessionId.putString(auth.body()!!.sessionId)
        // Consent is set only in the app's preferences.
        Preferences.gdprConsent.putBoolean(true)
        reloadProfile()
        server.userOfAccount("google:$account")!!
    }

    fun reloadProfile() = runBlocking { IxriTecUtil.onUserProfileResponse(Network.getProfile(false, true, false), null) }

    /** Lets the main thread and the network calls run until the screen settles. */
    fun settle() = repeat(50) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }

    /** Opens a screen of FragmentActivity by its tag. */
    fun openScreen(tag: String, extras: Intent.() -> Unit = {}): FragmentActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentActivity::class.java).putExtra("TAG", tag).apply(extras)
        return Robolectric.buildActivity(FragmentActivity::class.java, intent).setup().get().also { settle() }
    }

    /**
     * Returns the activity so that calls can chain.
     */
    fun <T : Activity> T.click(id: Int) = apply {
        findViewById<android.view.View>(id).performClick()
        settle()
    }
}
