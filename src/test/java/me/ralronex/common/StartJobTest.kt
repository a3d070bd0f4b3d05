/*
 * Checks where SplashActivity leads, as decided by UserPreferences.isFirstRun. On a first run it
 * goes to onboarding, and the last onboarding page leads on to StartActivity. On later runs it
 * goes straight to StartActivity.
 */
package me.ralronex.common

import android.os.Looper
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import me.ralronex.common.gui.activities.OnboardingActivity
import me.ralronex.common.gui.activities.SplashActivity
import me.ralronex.common.gui.activities.StartActivity
import me.ralronex.common.util.preferences.UserPreferences

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartJobTest {
    @Test
    fun firstRunShowsOnboardingAndItsLastButtonReachesStart() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val onboardingIntent = shadowOf(splash).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, onboardingIntent.component!!.className)

        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, onboardingIntent).setup().get()
        val pager = onboarding.findViewById<ViewPager2>(R.id.onboarding_vp)
        // Four taps on next: the first three move through pages 0 to 3, and the fourth, on the
        // last page, starts StartActivity while the pager stays at 3.
        repeat(4) {
            // The pager's first child is the RecyclerView that holds its pages.
            val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!
            page.itemView.findViewById<Button>(R.id.next_btn).performClick()
            // Idling the main looper applies the page change before the next page is looked up.
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(3, pager.currentItem)
        assertEquals(StartActivity::class.java.name, shadowOf(onboarding).nextStartedActivity.component!!.className)
        assertFalse(UserPreferences.isFirstRun.getBoolean())
    }

    @Test
    fun laterRunGoesStraightToStart() {
        // Marking the first run as done before the splash is built makes it skip onboarding.
        UserPreferences.isFirstRun.putBoolean(false)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(StartActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
