/*
 * Calls Network directly, outside any screen, against the TestBackend server. The tests cover the
 * session a sign-in returns, the message checkError shows for an error body, the session sent only
 * to the API host, and a 401 profile response that changes nothing. runBlocking makes each suspend
 * call finish before the assertions.
 */
package me.ralronex.common

import kotlinx.coroutines.runBlocking

import me.ralronex.common.network.Network
import me.ralronex.common.network.auth
import me.ralronex.common.network.getDirectLink
import me.ralronex.common.network.getProfile
import me.ralronex.common.util.IxriTecUtil
import me.ralronex.common.util.helpers.checkError
import me.ralronex.common.util.preferences.Preferences

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    @Before
    fun startServer() {
        // Touches TestBackend.server so it exists before any test calls Network, even in tests
        // that never sign in.
        TestBackend.server
    }

    @Test
    fun signInGivesTheSessionThatTheProfileCallCarries() = runBlocking {
        val auth = Network.auth(null, "gsi.network-test@example.com")
        // The session from the sign-in is stored where the profile call reads it.
        Preferences.activeSessionId.putString(auth.body()!!.sessionId)

        val profile = Network.getProfile(false, null, true)

        // The backend keeps the account under this key. Its referral code must match the one in
        // the profile, which shows the session was carried.
        val user = TestBackend.server.userOfAccount("google:network-test@example.com")!!
        assertEquals(user.refCode, profile.body()!!.user!!.refCode)
    }

    @Test
    fun errorBodyBecomesTheMessageThatCheckErrorShows() = runBlocking {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val refused = Network.auth(null, "not-a-token")

        // checkError returns true for the failed response and shows the server's error text as a
        // toast.
        assertTrue(refused.checkError(activity) {})
        assertEquals("The sign-in token is not valid", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theSessionGoesOnlyToTheApiHost() = runBlocking {
        TestBackend.signIn()
        // The same server under another host name gets no session, so it refuses.
        val otherHost = TestBackend.server.apiHost.replace("127.0.0.1", "localhost")
        assertNull(Network.getDirectLink(otherHost + "offers/direct/7"))
    }

    @Test
    fun aFailedProfileResponseChangesNothing() = runBlocking {
        // A session the server does not know, so the profile call is answered with 401.
        Preferences.activeSessionId.putString("ended")
        val refused = Network.getProfile(false, true, false)

        assertEquals(401, refused.code())
        // onUserProfileResponse returns null for the failed response.
        assertNull(IxriTecUtil.onUserProfileResponse(refused, null))
    }
}
