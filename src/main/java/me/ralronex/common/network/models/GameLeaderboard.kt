/*
 * Pairs a list of leaderboard items with optional user data.
 */
package me.ralronex.common.network.models

data class GameLeaderboard(
    val data: List<GameLeaderboardItem>,
    val userData: GameLeaderboardUserData?
)
