/*
 * Holds one leaderboard row where place and reward are required, while user and rating default to
 * null.
 */
package me.ralronex.common.network.models

data class GameLeaderboardItem(
    val user:GameLeaderboardUser? = null,
    val place:Int,
    val rating:Double? = null,
    val reward:Double
)
