/*
 * Covers bonus codes and referral sharing. enterCode opens a new code screen each time and submits
 * the text, and the results are read from the latest dialog or toast. Balances are checked on the
 * backend's user to show that a code credits exactly once.
 */
package me.ralronex.common

import android.content.Intent
import android.widget.EditText
import android.widget.TextView

import me.ralronex.common.TestBackend.click
import me.ralronex.common.TestBackend.openScreen
import me.ralronex.common.TestBackend.settle

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CodesTest {
    /**
     * Returns the screen it opened, so each call starts from a new screen and none of the earlier
     * input remains.
     */
    private fun enterCode(code: String) = openScreen("ENTER_BONUS_CODE").apply {
        findViewById<EditText>(R.id.bonus_code_et).setText(code)
        click(R.id.bonus_code_btn)
    }

    /**
     * Text of the most recent dialog's message view.
     */
    private fun dialogMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun knownBonusCodeCreditsTheBalanceOnceAndAnEmptyCodeIsRefused() {
        val user = TestBackend.signIn()
        enterCode("welcome")
        assertEquals("The code gave you 10 gold coins", dialogMessage())
        assertEquals(10.0, user.balance, 0.001)

        // The same code in other letter case counts as already used. It is refused with a toast,
        // and the balance stays at 10.0.
        enterCode("WELCOME")
        assertEquals("You have already used this code", ShadowToast.getTextOfLatestToast())
        assertEquals(10.0, user.balance, 0.001)

        // Whitespace alone is refused the same way as an empty code.
        enterCode(" ")
        assertEquals("Enter a code", dialogMessage())
    }

    @Test
    fun sharingPutsTheReferralCodeIntoTheSentText() {
        val user = TestBackend.signIn()
        val screen = openScreen("BONUS_CODE").click(R.id.share_ref_code_btn)

        // The share button starts a chooser, and the real send intent is wrapped in its
        // EXTRA_INTENT.
        val chooser = shadowOf(screen).nextStartedActivity
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        // The text must begin with the user's own referral code, as the backend issued it.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Enter my code ${user.refCode} and get 10 gold coins"))
        settle()
    }
}
