package me.ralronex.tanks

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import me.ralronex.common.R
import me.ralronex.common.TestBackend
import me.ralronex.common.gui.activities.OnboardingActivity

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command: starts the app from the manifest's launcher under Robolectric and
 * prints each screen that it reaches with its visible texts, going on as a user would.
 */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    @Test
    fun run() {
        println("== backend stand-in at ${TestBackend.server.apiHost}")
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val seen = mutableListOf<String>()
        while (intent != null && seen.size < 20) {
            val activity = start(intent)
            seen += activity.javaClass.simpleName
            print(activity)
            act(activity)
            intent = shadowOf(activity).nextStartedActivity
        }
        println("== reached: ${seen.joinToString(" -> ")}")
    }

    private fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun print(activity: Activity) {
        println("== ${activity.javaClass.name}")
        texts(activity.window.decorView).forEach { println("   $it") }
    }

    private fun texts(view: View): List<String> {
        val rect = Rect()
        if (!view.isShown || !view.getGlobalVisibleRect(rect)) return emptyList()
        return when (view) {
            is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() }?.let {
                if (view is Button) "[$it]" else it
            })
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }

    private fun act(activity: Activity) {
        when (activity) {
            is OnboardingActivity -> {
                val pager = activity.findViewById<ViewPager2>(R.id.onboarding_vp)
                while (shadowOf(activity).peekNextStartedActivity() == null) {
                    val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!
                    page.itemView.findViewById<Button>(R.id.next_btn).performClick()
                    idle()
                    if (shadowOf(activity).peekNextStartedActivity() == null) print(activity)
                }
            }
        }
    }
}
