/*
 * Shows a four-page first-run tutorial in a ViewPager2 with a scrolling page indicator. Each
 * page's button either moves the pager forward by one page or, on the last page, clears the
 * first-run flag and hands over to StartActivity. onCreate builds the pages from string and
 * drawable resources and passes them as a list to OnboardingViewPagerAdapter.
 */
package me.ralronex.common.gui.activities

import android.content.Intent
import android.os.Bundle

import androidx.viewpager2.widget.ViewPager2

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

import timber.log.Timber

import me.ralronex.common.R
import me.ralronex.common.config.BString
import me.ralronex.common.gui.adapters.OnboardingViewPagerAdapter
import me.ralronex.common.gui.adapters.models.OnboardingDefaultPage
import me.ralronex.common.gui.adapters.models.OnboardingPage
import me.ralronex.common.gui.adapters.models.OnboardingTasksPage
import me.ralronex.common.gui.base.BaseActivity
import me.ralronex.common.util.safeStartActivity
import me.ralronex.common.util.helpers.asString
import me.ralronex.common.util.preferences.UserPreferences

class OnboardingActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        Timber.i("show onboarding")

        // Each pair holds a task label and its reward text from BString. All four pairs are shown
        // on the second page.
        val taskPagePairs = listOf(
            R.string.onb_diamond_task.asString() to BString.onbDiamondTaskRewardString(),
            R.string.onb_platinum_task.asString() to BString.onbPlatinumTaskRewardString(),
            R.string.onb_royal_task.asString() to BString.onbRoyalTaskRewardString(),
            R.string.onb_magic_task.asString() to BString.onbMagicTaskRewardString()
        )

        // Shared by the first three pages. It finds the pager when it is clicked, so it does not
        // need a reference captured when it is created.
        val btnAction = {
            Timber.i("go to onboarding next page")
            goNext(findViewById(R.id.onboarding_vp))
        }

        // Used only by the last page. isFirstRun is set to false before StartActivity is launched,
        // and finish() removes onboarding from the back stack.
        val action = {
            Timber.i("finish onboarding")
            UserPreferences.isFirstRun.putBoolean(false)
            safeStartActivity(Intent(this, StartActivity::class.java))
            finish()
        }

        val pages = arrayOf<OnboardingPage>(
            OnboardingDefaultPage(
                R.string.onb_title_first.asString(),
                R.string.onb_btn_caption_first.asString(),
                R.drawable.onb_title_background,
                R.drawable.onb_img_1,
                btnAction
            ),
            OnboardingTasksPage(
                R.string.onb_title_second.asString(),
                R.string.onb_btn_caption_second.asString(),
                R.drawable.onb_title_background,
                taskPagePairs,
                btnAction
            ),
            OnboardingDefaultPage(
                R.string.onb_title_third.asString(),
                R.string.onb_btn_caption_third.asString(),
                R.drawable.onb_title_background,
                R.drawable.onb_img_3,
                btnAction
            ),
            OnboardingDefaultPage(
                R.string.onb_title_fourth.asString(),
                R.string.onb_btn_caption_fourth.asString(),
                R.drawable.onb_title_background,
                R.drawable.onb_img_4,
                action
            )
        )

        findViewById<ViewPager2>(R.id.onboarding_vp).adapter = OnboardingViewPagerAdapter(pages.toList())
        findViewById<ScrollingPagerIndicator>(R.id.indicator).attachToPager(findViewById<ViewPager2>(R.id.onboarding_vp))
    }

    /**
     * Advances one page, for example from index 1 to 2. It is never called from the last page,
     * whose button uses action instead.
     */
    private fun goNext(pager: ViewPager2) {
        pager.currentItem = pager.currentItem + 1
    }
}
