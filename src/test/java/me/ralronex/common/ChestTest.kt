/*
 * Covers the chest lottery and the black market screens. Their results come from the backend's
 * random outcome, so the tests accept any of the known texts, or build the expected text from the
 * user's state on the server. The chest tests also read the free-attempt flag stored in
 * Preferences, and the paid path reads the refusal dialog through ShadowDialog.
 */
package me.ralronex.common

import android.widget.TextView

import me.ralronex.common.TestBackend.click
import me.ralronex.common.TestBackend.openScreen
import me.ralronex.common.TestBackend.server
import me.ralronex.common.util.preferences.Preferences

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ChestTest {
    /**
     * One losing text plus one winning text for each coin prize of 5, 20, 100 and 500. Any of
     * these five may appear, because the prize is random.
     */
    private val prizeTexts = listOf("Don't be sad, better luck next time!") + listOf(5, 20, 100, 500).map { "Congratulations! You won $it gold coins" }

    @Test
    fun freeAttemptGivesAPrizeAndIsUsed() {
        TestBackend.signIn()
        val screen = openScreen("CHEST")
        // A freshly signed-in user starts with a free chest attempt.
        assertTrue(Preferences.hasFreeLotteryAttempt.getBoolean())
        screen.click(R.id.open_chest_btn)

        assertTrue(screen.findViewById<TextView>(R.id.chest_prize_tv).text.toString() in prizeTexts)
        assertFalse(Preferences.hasFreeLotteryAttempt.getBoolean())
        // Once the free attempt is spent, the button offers a paid opening for 10 gold coins.
        assertEquals(screen.getString(R.string.chest_open_paid, 10, "gold coins"), screen.findViewById<TextView>(R.id.open_chest_btn).text.toString())
    }

    @Test
    fun paidAttemptWithTooLittleBalanceIsRefused() {
        val user = TestBackend.signIn()
        // Sets the next free chest one hour ahead (3,600,000 ms), so this opening is paid. A
        // balance of 5.0 is below the 10-coin price.
        user.freeChestAt = System.currentTimeMillis() + 3600_000L
        server.credit(user, 5.0)
        val screen = openScreen("CHEST").click(R.id.open_chest_btn)

        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        assertEquals("Not enough gold coins to open the chest", message)
        // A refused opening leaves the prize text empty and the balance unchanged.
        assertEquals("", screen.findViewById<TextView>(R.id.chest_prize_tv).text.toString())
        assertEquals(5.0, user.balance, 0.001)
    }

    @Test
    fun blackmarketTryChangesTheStateThatTheServerReports() {
        val user = TestBackend.signIn()
        server.credit(user, 100.0)
        user.paySystemId = 1
        // The pay system is set on the server user and the profile is reloaded, so
        // AppConfig.selectedPaySystem reflects it when passed as the screen's extra.
        TestBackend.reloadProfile()
        val screen = openScreen("BLACKMARKET") { putExtra("PAY_SYSTEM", me.ralronex.common.config.AppConfig.selectedPaySystem) }
        assertEquals("Tries: 0", screen.findViewById<TextView>(R.id.blackmarket_tries_tv).text.toString())

        screen.click(R.id.blackmarket_try_btn)
        assertEquals("Tries: 1", screen.findViewById<TextView>(R.id.blackmarket_tries_tv).text.toString())
        // One try takes 20.0 from the 100.0 credited.
        assertEquals(80.0, user.balance, 0.001)
        val result = screen.findViewById<TextView>(R.id.blackmarket_result_tv).text.toString()
        // Win or loss is decided on the server, so the expected text follows user.blackmarketWon
        // and the code stored with it.
        assertEquals(if (user.blackmarketWon == true) "You won! Your code: ${user.blackmarketCode}" else "No luck this time", result)
    }
}
