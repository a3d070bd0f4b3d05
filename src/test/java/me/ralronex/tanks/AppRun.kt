package me.ralronex.tanks

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import me.ralronex.common.R
import me.ralronex.common.TestBackend
import me.ralronex.common.gui.activities.AgreementActivity
import me.ralronex.common.gui.activities.AuthActivity
import me.ralronex.common.gui.activities.OnboardingActivity
import me.ralronex.common.gui.activities.RefCodeEnterActivity

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command: starts the app from the manifest's launcher under Robolectric, with
 * the backend stand-in in-process, and prints each screen that it reaches with its visible texts,
 * going on as a user would: through onboarding, sign-in and the agreement to the main menu.
 */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    /** The screens open now, each with the intent that started it. */
    private val stack = ArrayDeque<Pair<Activity, Intent>>()

    @Test
    fun run() {
        println("== backend stand-in at ${TestBackend.server.apiHost}")
        val app = RuntimeEnvironment.getApplication()
        // Starts from the launcher intent in the manifest.
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        var steps = 0
        // Capped at 30 steps, so screens that keep starting one another cannot run forever.
        while (stack.isNotEmpty() && steps++ < 30) {
            val (activity, _) = stack.last()
            print(activity)
            act(activity)
            settle()
            val next = shadowOf(activity).nextStartedActivity
            // An intent without a component is not followed. A screen that neither starts nor
            // finishes anything ends the walk.
            when {
                next != null && next.component != null -> start(next)
                activity.isFinishing -> finished()
                else -> break
            }
            // A screen that finished while starting another is dropped without handing back a
            // result. The top one stays.
            stack.removeAll { (a, _) -> a.isFinishing && a !== stack.lastOrNull()?.first }
        }
        println("== reached: ${seen.joinToString(" -> ")}")
    }

    private val seen = mutableListOf<String>()

    private fun start(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        seen += cls.simpleName
        stack.addLast(activity to intent)
        settle()
    }

    /** Hands the result of a finished screen back to the one below it. */
    private fun finished() {
        // Each screen is kept with the intent that started it, because receiveResult needs that
        // intent.
        val (done, intent) = stack.removeLast()
        // With nothing below the finished screen, its result goes nowhere.
        val caller = stack.lastOrNull()?.first ?: return
        shadowOf(caller).receiveResult(intent, shadowOf(done).resultCode, shadowOf(done).resultIntent)
        settle()
    }

    /** Lets the main thread and the network calls run until the screen settles. */
    private fun settle() = repeat(30) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }

    private fun print(activity: Activity) {
        println("== ${activity.javaClass.name}")
        texts(activity.window.decorView).forEach { println("   $it") }
    }

    private fun texts(view: View): List<String> {
        // Skips hidden or off-screen views and everything under them.
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return emptyList()
        return when (view) {
            is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() }?.let {
                // Buttons are printed in brackets.
                if (view is Button) "[$it]" else it
            })
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        settle()
    }

    private fun act(activity: Activity) {
        when (activity) {
            is OnboardingActivity -> {
                val pager = activity.findViewById<ViewPager2>(R.id.onboarding_vp)
                // Taps next until onboarding starts another screen. Peeking leaves that intent for
                // run() to take.
                while (shadowOf(activity).peekNextStartedActivity() == null) {
                    val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!
                    page.itemView.findViewById<Button>(R.id.next_btn).performClick()
                    settle()
                    // Prints each new page, but not the last one, since run() prints the next
                    // screen itself.
                    if (shadowOf(activity).peekNextStartedActivity() == null) print(activity)
                }
            }
            // The first tap opens the account chooser, the one after it signs in with the account.
            is AuthActivity -> click(activity, R.id.google_sign_in_btn)
            // No friend's code to enter.
            is RefCodeEnterActivity -> click(activity, R.id.refCodeCancelBtn)
            is AgreementActivity -> {
                activity.findViewById<CheckBox>(R.id.checkbox_agreement).isChecked = true
                click(activity, R.id.button_agree)
            }
        }
    }
}
