package me.ralronex.common.network.models

/**
 * One leaderboard row; user and rating may be absent, so callers must handle null.
 */
data class GameLeaderboardItem(
    val user:GameLeaderboardUser?,
    val place:Int,
    val rating:Double?,
    val reward:Double
)
