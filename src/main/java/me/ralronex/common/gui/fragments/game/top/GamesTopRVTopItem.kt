/*
 * Wraps one leaderboard entry so the adapter shows it as a ranked row.
 */
package me.ralronex.common.gui.fragments.game.top

import me.ralronex.common.network.models.GameLeaderboardItem

data class GamesTopRVTopItem(val data: GameLeaderboardItem) : GamesTopRVItem()
