/*
 * Shows one row per game mission and passes a tapped row's mission to navigateToGame. bindHolder
 * stores the item in the holder's data property, and that property's setter fills the row's views.
 * Each row shows the reward earned against the total reward, and the levels completed against the
 * level count, both as text and as a progress bar.
 */
package me.ralronex.common.gui.fragments.game.main

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import me.ralronex.common.R
import me.ralronex.common.gui.base.BaseRecyclerAdapter
import me.ralronex.common.gui.fragments.game.loadCircleImage
import me.ralronex.common.network.models.GameMissionDto
import me.ralronex.common.util.helpers.asFormattedString

class GamesRVAdapter(
    private val navigateToGame: (GameMissionDto) -> Unit
) : BaseRecyclerAdapter<GameMissionDto, GamesRVAdapter.GameViewHolder>() {

    override fun prepareViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): GameViewHolder = GameViewHolder(View.inflate(parent.context, R.layout.game_main_item, null))

    /**
     * Every row uses the same type 0, since prepareViewHolder inflates one layout regardless of
     * viewType.
     */
    override fun getViewType(position: Int): Int = 0

    override fun bindHolder(holder: GameViewHolder, position: Int) {
        holder.data = getItem(position)
        holder.itemView.setOnClickListener {
            // holder.data is read when the click happens, so the listener reports whatever item
            // was bound most recently.
            navigateToGame(holder.data!!)
        }
    }

    class GameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var data: GameMissionDto? = null
            set(value) {
                field = value
                // Assigning null clears the field but leaves the views showing the previous item.
                value?.let {
                    initViews(it)
                }
            }

        private val gameIcon: ImageView = itemView.findViewById(R.id.game_main_item_icon_iv)
        private val gameName: TextView = itemView.findViewById(R.id.game_main_item_title_tv)
        private val gameProgress: TextView = itemView.findViewById(R.id.game_main_item_progress_tv)
        private val gameProgressText: TextView = itemView.findViewById(R.id.game_main_item_pb_text_tv)
        private val gameProgressBar: ProgressBar = itemView.findViewById(R.id.game_main_item_pb)

        private fun initViews(data: GameMissionDto) {
            gameName.text = data.name
            gameIcon.loadCircleImage(data.icon)

            // completedLevel must be non-null here, or this throws.
            val completedLevels = data.completedLevel!!
            val maxReward = data.config.levels.sumOf { it.reward }.toInt()
            // Only the rewards of the first completedLevels levels count. For example, rewards 10,
            // 20, 30 with 2 completed give earned 30 and maxReward 60, shown as "30/60".
            val earned = data.config.levels.take(completedLevels).sumOf { it.reward }.toInt()
            gameProgress.text = "$earned/$maxReward"
            gameProgressText.text = asFormattedString(R.string.game_main_item_missions_counter,
                data.completedLevel,
                data.config.levels.size
            )
            // Max is set before progress, so a recycled bar's old max doesn't clamp the progress.
            gameProgressBar.max = data.config.levels.size
            gameProgressBar.progress = data.completedLevel!!
        }
    }
}
