/*
 * Robolectric tests of the account screen: saving a pay system and game name, refusing a blank
 * name, the tip dialog's texts and padding, and tapping a marked tip text. The first four sign in
 * through TestBackend, open ACCOUNT_FRAGMENT with openScreen and drive it with click; the last
 * builds a bare Activity and a TipDialogView directly.
 */
package me.ralronex.common

import android.app.Activity
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import me.ralronex.common.TestBackend.click
import me.ralronex.common.TestBackend.openScreen
import me.ralronex.common.TestBackend.settle
import me.ralronex.common.gui.util.views.tip.TipDialogView
import me.ralronex.common.gui.util.views.tip.TipTitleItem
import me.ralronex.common.util.models.UserProfile

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Collects the text of every TextView under the view, depth first in child order, so the list
     * starts with the first text child.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Selects spinner item 1, whose saved id the first test expects to be 1, then types the game
     * name.
     */
    private fun accountWithGoldPayout(gameName: String) = openScreen("ACCOUNT_FRAGMENT").apply {
        findViewById<Spinner>(R.id.paysystem_spinner).setSelection(1)
        settle()
        // The name field's id comes from the tanks module's R, not the common one.
        findViewById<EditText>(me.ralronex.tanks.R.id.user_name_et).setText(gameName)
    }

    @Test
    fun savingAPaySystemAndGameNameReachesTheServerAndTheProfile() {
        val user = TestBackend.signIn()
        accountWithGoldPayout("TankAce").click(R.id.save_btn)

        assertEquals(1L, user.paySystemId)
        assertEquals("TankAce", user.gameName)
        // Checked also in the stored profile, not only on the backend's user.
        assertEquals("TankAce", UserProfile.loadFromSettings().gameName)
        assertEquals(1L, UserProfile.loadFromSettings().psId)
    }

    @Test
    fun anEmptyGameNameIsRefusedWhereThePaySystemNeedsOne() {
        val user = TestBackend.signIn()
        // Two spaces make the name blank, so the save must stop before reaching the server.
        val screen = accountWithGoldPayout("  ").click(R.id.save_btn)

        assertNull(user.paySystemId)
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        // The message is formatted with the game name and name type, here "Tanks" and "nickname".
        assertEquals(screen.getString(R.string.email_not_valid_message, "Tanks", "nickname"), message)
    }

    @Test
    fun tipDialogListsTheTitleAndTheTutorialPoints() {
        TestBackend.signIn()
        openScreen("ACCOUNT_FRAGMENT").click(R.id.tip_btn)

        val shown = texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertEquals("How to receive your payout", shown.first())
        // Bullet numbers are separate texts, such as "1. " and "4. ".
        assertTrue(shown.containsAll(listOf("1. ", "Choose how to receive your gold", "4. ")))
    }

    @Test
    @Config(qualifiers = "ldpi")
    fun tipDialogOfAPaySystemWithoutAVideoOpensWithItsPaddingOnALowDensityScreen() {
        TestBackend.signIn()
        val screen = openScreen("ACCOUNT_FRAGMENT")
        screen.findViewById<Spinner>(R.id.paysystem_spinner).setSelection(2)
        settle()
        val locale = Locale.getDefault()
        // The Russian locale is set only while the dialog opens and restored in finally, so later
        // tests keep the default.
        Locale.setDefault(Locale("ru", "RU"))
        try {
            screen.click(R.id.tip_btn)
        } finally {
            Locale.setDefault(locale)
        }

        val tip = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TipDialogView
        assertEquals("How to receive your payout", texts(tip).first())
        // 12dp at density 0.75
        assertEquals(9, tip.getChildAt(0).paddingLeft)
    }

    @Test
    fun aMarkedTipTextWithoutAnAddressDoesNothingWhenTapped() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With updateSpan the title gets one ClickableSpan, tapped directly below; no video URL is
        // given.
        val tip = TipDialogView(activity).apply { setDialogData(listOf(TipTitleItem("Watch ##here##", updateSpan = true))) }
        val title = (tip.getChildAt(0) as ViewGroup).getChildAt(0) as TextView
        (title.text as Spanned).getSpans(0, title.text.length, ClickableSpan::class.java).single().onClick(title)

        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
