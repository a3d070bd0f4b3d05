/*
 * Binds a paged list of onboarding pages onto one shared layout. Every page inflates
 * onboarding_item_view. onBindViewHolder then checks the page's type and shows either the central
 * image or the tasks block, fills the title, images and button, and routes a button tap to the
 * page's onClick. Holders are recycled between page kinds, so each branch sets the visibility of
 * both the image and the tasks block itself.
 */
package me.ralronex.common.gui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import me.ralronex.common.R
import me.ralronex.common.gui.adapters.models.OnboardingDefaultPage
import me.ralronex.common.gui.adapters.models.OnboardingPage
import me.ralronex.common.gui.adapters.models.OnboardingTasksPage
import me.ralronex.common.gui.base.BaseViewHolder
import me.ralronex.common.util.helpers.hide
import me.ralronex.common.util.helpers.show

class OnboardingViewPagerAdapter(
    private val items: List<OnboardingPage>
): RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * viewType is ignored. Every page gets the same layout, and only the binding sets the kinds
     * apart.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.onboarding_item_view, parent, false)
        )
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = items[position]
        with(holder.itemView) {
            // There is no else branch, so a page of any other OnboardingPage type leaves the
            // recycled view as the last bind left it.
            when(item) {
                is OnboardingDefaultPage -> {
                    findViewById<TextView>(R.id.page_title_tv).text = item.title
                    findViewById<ImageView>(R.id.central_image_iv).show()
                    findViewById<ConstraintLayout>(R.id.tasks_content_cl).hide()
                    findViewById<ImageView>(R.id.central_image_iv).setImageResource(item.centralImageRes)
                    findViewById<ImageView>(R.id.title_background_iv).setImageResource(item.topImageRes)
                    // Setting the listener on each bind replaces the one from the page this holder
                    // showed before, so a tap reaches the page now on screen.
                    findViewById<Button>(R.id.next_btn).apply {
                        text = item.btnText
                        setOnClickListener {
                            item.onClick.invoke()
                        }
                    }
                }
                is OnboardingTasksPage -> {
                    findViewById<TextView>(R.id.page_title_tv).text = item.title
                    findViewById<ImageView>(R.id.title_background_iv).setImageResource(item.topImageRes)
                    findViewById<ImageView>(R.id.central_image_iv).hide()
                    findViewById<ConstraintLayout>(R.id.tasks_content_cl).show()
                    // The four fixed row pairs are filled by index from tasksToRewardList. That
                    // list needs at least four entries, or the lookup throws
                    // IndexOutOfBoundsException, and entries past the fourth are never shown. Each
                    // entry must destructure into a title and a reward, as a Pair does. For
                    // example, index 2 fills the royal row.
                    listOf(
                        findViewById<TextView>(R.id.diamond_task_title_tv) to
                                findViewById<TextView>(R.id.diamond_task_reward_tv),
                        findViewById<TextView>(R.id.platinum_task_title_tv) to
                                findViewById<TextView>(R.id.platinum_task_reward_tv),
                        findViewById<TextView>(R.id.royal_task_title_tv) to
                                findViewById<TextView>(R.id.royal_task_reward_tv),
                        findViewById<TextView>(R.id.premium_task_title_tv) to
                                findViewById<TextView>(R.id.premium_task_reward_tv)
                    ).forEachIndexed { index, (tvTitle, tvReward) ->
                        val (title, reward) = item.tasksToRewardList[index]
                        tvTitle.text = title
                        tvReward.text = reward
                    }
                    findViewById<Button>(R.id.next_btn).apply {
                        text = item.btnText
                        setOnClickListener {
                            item.onClick.invoke()
                        }
                    }
                }
            }
        }
    }

}
