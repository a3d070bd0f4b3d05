/*
 * Shows a leaderboard in a RecyclerView, mixing ranked rows with blank spacer rows. bindHolder
 * checks the item subtype. Leaderboard entries are assigned to holder.data, whose setter fills the
 * inflated row's views. Spacer items are assigned to emptyViewHeight, whose setter gives a plain
 * View a full-width layout of that height. prepareViewHolder inflates the row layout only for view
 * type 0, which getViewType returns for leaderboard entries.
 */
package me.ralronex.common.gui.fragments.game.top

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.ralronex.common.R
import me.ralronex.common.gui.base.BaseRecyclerAdapter
import me.ralronex.common.gui.fragments.game.loadCircleImage
import me.ralronex.common.network.models.GameLeaderboardItem
import me.ralronex.common.util.helpers.asFormattedString
import me.ralronex.common.util.helpers.asString
import me.ralronex.common.util.helpers.showIf
import me.ralronex.common.util.shortCurrencyStr

class GamesTopRVAdapter : BaseRecyclerAdapter<GamesTopRVItem, GamesTopRVAdapter.TopItemViewHolder>() {

    override fun prepareViewHolder(parent: ViewGroup, viewType: Int): TopItemViewHolder =
        TopItemViewHolder(
            when (viewType) {
                // Any other type gets a bare View with no child views; initEmptyView sizes it
                // later.
                0 -> View.inflate(parent.context, R.layout.game_top_item, null)
                else -> View(parent.context)
            }
        )

    override fun bindHolder(holder: TopItemViewHolder, position: Int) {
        // A holder receives only one of data or emptyViewHeight, matching the view it was built
        // with.
        when (val item = getItem(position)) {
            is GamesTopRVTopItem -> holder.data = item.data
            is GamesTopRVEmptyItem -> holder.emptyViewHeight = item.height
        }
    }

    override fun getViewType(position: Int) =
        if (getItem(position) is GamesTopRVTopItem)
            /**
             * These numbers must stay in step with the branches in prepareViewHolder.
             */
            0
        else
            1

    class TopItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The setter binds only non-null values, so assigning null leaves the views showing what
         * they had.
         */
        var data: GameLeaderboardItem? = null
            set(value) {
                field = value
                if (value != null) {
                    initViews(value)
                }
            }

        var emptyViewHeight: Int? = null
            set(value) {
                field = value
                if (value != null) {
                    initEmptyView(value)
                }
            }

        /**
         * Width fills the parent and height is passed straight to LayoutParams, so it is in
         * pixels.
         */
        private fun initEmptyView(height: Int) {
            itemView.layoutParams =
                RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height)
        }

        private fun getTopIcon() = itemView.findViewById<ImageView>(R.id.game_top_item_user_icon_iv)
        private fun getTopBlankTextIcon() = itemView.findViewById<TextView>(R.id.game_top_item_blank_prize_tv)
        private fun getTopUserNumber() = itemView.findViewById<TextView>(R.id.game_top_item_user_number_tv)
        private fun getTopUsername() = itemView.findViewById<TextView>(R.id.game_top_item_user_name_tv)
        private fun getTopPoints() = itemView.findViewById<TextView>(R.id.game_top_item_points_tv)
        private fun getTopReward() = itemView.findViewById<TextView>(R.id.game_top_item_reward_tv)

        private fun initViews(data: GameLeaderboardItem) {
            // Both user and rating are needed; a user with a null rating is shown as an empty
            // place with the blank prize text.
            val hasUser = data.user != null && data.rating != null

            listOf(getTopPoints(), getTopUserNumber()).showIf(
                hasUser
            )

            // Only the icon is hidden as gone, so it gives up its space.
            getTopIcon().showIf(
                hasUser,
                hideAsGone = true
            )

            getTopBlankTextIcon().showIf(
                !hasUser
            )

            // A user without an icon gets the default image, not the last one of a recycled row.
            data.user?.let { user ->
                getTopIcon().loadCircleImage(user.iconUrl)
            }

            // Both views get the same place text, since hasUser makes only one of them visible.
            getTopUserNumber().text = R.string.game_top_blank_icon_postfix_text.asFormattedString(data.place)
            getTopBlankTextIcon().text = R.string.game_top_blank_icon_postfix_text.asFormattedString(data.place)

            // The user's refCode stands in as the name.
            getTopUsername().text = data.user?.refCode ?: R.string.game_top_blank_prize_text.asString()

            // Rating is never null here when the field is visible, since hasUser requires it;
            // fractions are truncated.
            getTopPoints().text = data.rating?.toInt().toString()

            // The reward is truncated to an Int before formatting, so 1999.9 is formatted as 1999.
            getTopReward().text = data.reward.toInt().shortCurrencyStr()
        }
    }

}
