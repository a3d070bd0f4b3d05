/*
 * Drives the payout list on the EVENTS screen of FragmentActivity against the BackendServer that
 * TestBackend starts, and checks BString's not-ready messages. Each screen test signs in a fresh
 * user, edits that user's fields on the server object, opens the screen, taps views and calls
 * settle so that network replies and main-thread work finish before it reads the first card.
 * Withdrawals are picked out by user id, so rows that belong to other users do not disturb the
 * checks.
 */
package me.ralronex.common

import android.content.DialogInterface
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import me.ralronex.common.TestBackend.click
import me.ralronex.common.TestBackend.openScreen
import me.ralronex.common.TestBackend.server
import me.ralronex.common.TestBackend.settle
import me.ralronex.common.config.BString
import me.ralronex.common.gui.activities.FragmentActivity
import me.ralronex.common.gui.fragments.EventsFragment
import me.ralronex.common.network.models.withdrawal.NotReadyReasonDto

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class PayoutsTest {
    /** A user with enough gold for the gold payout, which needs a game name. */
    private fun richUser(): BackendServer.User = TestBackend.signIn().also {
        server.credit(it, 150.0)
        it.paySystemId = 1
        // The profile is reloaded so that the app sees the balance and pay system set just above.
        TestBackend.reloadProfile()
    }

    /**
     * Fails with a null-pointer error if the card at that position has not been laid out yet.
     */
    private fun FragmentActivity.card(position: Int) =
        findViewById<RecyclerView>(R.id.events_rv).findViewHolderForAdapterPosition(position)!!.itemView

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun withdrawalIsNotReadyThenReadyAndItsCodeIsTakenAndActivated() {
        val user = richUser()
        val screen = openScreen("EVENTS").click(R.id.withdraw_btn)
        assertEquals(screen.getString(R.string.event_state_not_ready), screen.card(0).text(R.id.event_status_tv))
        // The withdraw tap took 100 of the 150 credited in richUser, which leaves 50.
        assertEquals(50.0, user.balance, 0.001)

        user.gameName = "TankAce"
        // The game name changed only on the server, so the card shows the payout as ready only
        // after its refresh button is tapped and settle runs.
        screen.card(0).findViewById<View>(R.id.refresh_ibtn).performClick()
        settle()
        assertEquals(screen.getString(R.string.event_state_ready), screen.card(0).text(R.id.event_status_tv))

        screen.card(0).findViewById<View>(R.id.get_code_btn).performClick()
        settle()
        // single fails unless this user has exactly one withdrawal, and the code must be filled in
        // after the get-code tap.
        val code = server.withdrawals.single { it.userId == user.id }.code!!
        assertEquals(code, screen.card(0).text(R.id.code_string_tv))

        screen.card(0).findViewById<View>(R.id.confirmCodeButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals(screen.getString(R.string.event_state_activated), screen.card(0).text(R.id.event_status_tv))
    }

    @Test
    fun bannedAccountShowsItsMessage() {
        val user = richUser()
        user.gameName = "TankAce"
        user.banned = true
        val screen = openScreen("EVENTS").click(R.id.withdraw_btn)
        screen.card(0).findViewById<View>(R.id.withdraw_help_iv).performClick()

        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        assertEquals(screen.getString(R.string.main_event_banned_text, "support@tanks-wallet.example"), message)
    }

    @Test
    fun theListPages() {
        val user = TestBackend.signIn()
        repeat(55) { server.withdrawals += BackendServer.Withdrawal(10_000L + it, user.id, 2, 50.0, null, 0) }
        val screen = openScreen("EVENTS")
        val list = screen.findViewById<RecyclerView>(R.id.events_rv)
        // Only 50 of the 55 rows arrive in the first page, and loadMore below fetches the other 5.
        assertEquals(50, list.adapter!!.itemCount)

        (screen.supportFragmentManager.fragments.first() as EventsFragment).loadMore()
        settle()
        assertEquals(55, list.adapter!!.itemCount)
    }

    @Test
    fun everyReasonAPayoutIsNotReadyIsToldInFull() {
        assertEquals(BString.getWithdrawErrorMessageString(NotReadyReasonDto.ACCOUNT_BANNED),
            BString.getWithdrawErrorMessageString(NotReadyReasonDto.GAME_NAME_BANNED))
        // Any '%' left in a message would mean that a format placeholder was never filled.
        NotReadyReasonDto.values().forEach {
            assertFalse(it.name, BString.getWithdrawErrorMessageString(it).contains("%"))
        }
    }
}
