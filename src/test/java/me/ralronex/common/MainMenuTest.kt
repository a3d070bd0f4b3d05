/*
 * Covers the main menu: the balance and the widget, forwarding to screens, logout, and the
 * server's maintenance and update prompts. mainMenu builds and settles MainActivity, and openedTag
 * reads which FragmentActivity tag a click or an intent started. The last test changes fields on
 * the backend and restores them in a finally block, so an assertion that fails still leaves 107
 * and no message for later tests.
 */
package me.ralronex.common

import android.appwidget.AppWidgetManager
import android.content.DialogInterface
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.material.navigation.NavigationView

import me.ralronex.common.TestBackend.click
import me.ralronex.common.TestBackend.server
import me.ralronex.common.TestBackend.settle
import me.ralronex.common.gui.activities.AuthActivity
import me.ralronex.common.gui.activities.FragmentActivity
import me.ralronex.common.gui.activities.MainActivity
import me.ralronex.common.gui.widget.GldWidgetProvider
import me.ralronex.common.util.IxriTecUtil
import me.ralronex.common.util.models.UserProfile
import me.ralronex.common.util.preferences.Preferences

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainMenuTest {
    /**
     * Builds the activity with the given intent when there is one, and settles pending work before
     * returning it.
     */
    private fun mainMenu(intent: android.content.Intent? = null): MainActivity =
        (if (intent == null) Robolectric.buildActivity(MainActivity::class.java) else Robolectric.buildActivity(MainActivity::class.java, intent))
            .setup().get().also { settle() }

    /**
     * Takes the next started intent, requires it to target FragmentActivity, and returns its "TAG"
     * extra.
     */
    private fun MainActivity.openedTag() = shadowOf(this).nextStartedActivity.let {
        assertEquals(FragmentActivity::class.java.name, it.component!!.className)
        it.getStringExtra("TAG")
    }

    @Test
    fun mainMenuShowsTheServersBalanceAndItsEntriesOpenTheirScreens() {
        val user = TestBackend.signIn()
        val widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
        // Created before the menu opens, so the balance update has a widget to draw into.
        val widget = widgets.createWidget(GldWidgetProvider::class.java, R.layout.widget_layout)
        server.credit(user, 12.5)
        val menu = mainMenu()

        // A balance of 12.5 is shown with two decimals, as "12.50", in both the menu and the
        // widget.
        assertEquals("12.50 gold coins", menu.findViewById<TextView>(R.id.balance_tv).text.toString())
        assertEquals("12.50 gold coins", widgets.getViewFor(widget).findViewById<TextView>(R.id.widget_balance_tv).text.toString())
        assertEquals("CHEST", menu.click(R.id.chest_btn).openedTag())
        assertEquals("EVENTS", menu.click(R.id.payouts_btn).openedTag())
    }

    @Test
    fun toScreenIsForwardedToItsScreen() {
        TestBackend.signIn()
        // MainActivity.getCashbackIntent makes the menu forward straight to the CASHBACK screen.
        val menu = mainMenu(MainActivity.getCashbackIntent(RuntimeEnvironment.getApplication()))
        assertEquals("CASHBACK", menu.openedTag())
    }

    @Test
    fun logoutFromTheDrawerReturnsToSignIn() {
        TestBackend.signIn()
        val menu = mainMenu()
        menu.openDrawer()
        // Relies on the logout entry being the NavigationView's child at index 1.
        menu.findViewById<NavigationView>(R.id.nav_view).getChildAt(1).performClick()

        // Logout clears the stored session, then starts AuthActivity from the application context.
        assertNull(Preferences.activeSessionId.getString())
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AuthActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun serversMaintenanceMessageAndUpdatePromptShowAndTheUpdateOpensOrIsPutOff() {
        // 108 is set as the server's client version, which leads the app to show its update
        // prompt.
        server.clientVersion = 108
        server.maintenanceMessage = "Payouts pause tonight"
        try {
            TestBackend.signIn()
            // Reset so the maintenance message is shown again, whatever an earlier test left in
            // this flag.
            IxriTecUtil.isMaintenanceMessageViewed = false
            mainMenu()
            val shown = ShadowDialog.getShownDialogs().map { it as AlertDialog }
            // single fails unless exactly one shown dialog has this message.
            fun shownWith(text: String) = shown.single { it.findViewById<TextView>(android.R.id.message)!!.text == text }
            shownWith("Payouts pause tonight")

            val update = shownWith(RuntimeEnvironment.getApplication().getString(R.string.update_message))
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            settle()
            // The positive button opens the store page for the me.ralronex.tanks package.
            assertEquals("market://details?id=me.ralronex.tanks", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
            // The menu is opened again for a second prompt. Its negative button puts the update
            // off, so the reloaded profile has needUpdate false.
            mainMenu()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            settle()
            TestBackend.reloadProfile()
            assertFalse(UserProfile.loadFromSettings().needUpdate)
        } finally {
            server.clientVersion = 107
            server.maintenanceMessage = null
        }
    }
}
