/*
 * Exercises the cashback screen under Robolectric against the shared TestBackend. Each test signs
 * in, opens the screen by its "CASHBACK" tag, clicks views and reads their text or state back.
 * Credits are made on the backend directly, and the test opens the screen again before it reads
 * the new counts. The last test follows an updateWidget call from a fragment through
 * GldWidgetProvider to the views held by Robolectric's AppWidgetManager shadow.
 */
package me.ralronex.common

import android.appwidget.AppWidgetManager
import android.os.Looper
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import me.ralronex.common.TestBackend.click
import me.ralronex.common.TestBackend.openScreen
import me.ralronex.common.TestBackend.server
import me.ralronex.common.TestBackend.settle
import me.ralronex.common.gui.widget.GldWidgetProvider
import me.ralronex.common.gui.widget.updateWidget

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CashbackTest {
    @Test
    fun cashbackStartsCountsTheServersTasksAndIsTakenWhenReady() {
        val user = TestBackend.signIn()
        var screen = openScreen("CASHBACK")
        screen.click(R.id.start_using_cashback_btn)
        assertEquals("0", screen.findViewById<TextView>(R.id.tasks_counter_tv).text.toString())
        assertFalse(screen.findViewById<Button>(R.id.take_bonus_btn).isActivated)

        // Five credits of 20.0 add 100.0 in all. The screen is expected to count them as 5 tasks
        // worth 10.0 of cashback.
        repeat(5) { server.credit(user, 20.0) }
        screen = openScreen("CASHBACK")
        assertEquals("5", screen.findViewById<TextView>(R.id.tasks_counter_tv).text.toString())
        // The expected text goes through "%.1f", so it uses the same locale decimal separator as
        // the screen.
        assertEquals("%.1f".format(10.0), screen.findViewById<TextView>(R.id.cashback_counter_tv).text.toString())
        // The bonus button is activated only after five tasks; at 0 tasks it was not.
        assertTrue(screen.findViewById<Button>(R.id.take_bonus_btn).isActivated)

        screen.click(R.id.take_bonus_btn)
        assertEquals("0", screen.findViewById<TextView>(R.id.tasks_counter_tv).text.toString())
        // 110.0 is the 100.0 credited plus the 10.0 cashback bonus just taken.
        assertEquals(110.0, user.balance, 0.001)
    }

    @Test
    fun tasksBarStaysAtTheCountOfDoneTasks() {
        val user = TestBackend.signIn()
        openScreen("CASHBACK").click(R.id.start_using_cashback_btn)
        repeat(3) { server.credit(user, 20.0) }
        val screen = openScreen("CASHBACK")
        // Runs the posts queued on the main looper for up to one second of fake time before the
        // bar's progress is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(3, screen.findViewById<ProgressBar>(R.id.tasks_counter_pb).progress)
    }

    @Test
    fun updateWidgetReachesTheProviderWhichShowsTheCashbackState() {
        TestBackend.signIn()
        // The widget is created before the screen, so the provider has a widget id to draw into
        // when updateWidget runs.
        val manager = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
        val widget = manager.createWidget(GldWidgetProvider::class.java, R.layout.widget_layout)
        val screen = openScreen("CASHBACK")
        screen.click(R.id.start_using_cashback_btn)

        // The screen's first fragment is the one handed to updateWidget.
        updateWidget(screen.supportFragmentManager.fragments.first() as Fragment)
        // Lets the provider's update finish before the widget view is read.
        settle()
        val text = manager.getViewFor(widget).findViewById<TextView>(R.id.widget_cashback_tv).text.toString()
        // After starting, the widget expects 0 done tasks out of 5.
        assertEquals(screen.getString(R.string.widget_cashback_progress, 0, 5), text)
    }
}
