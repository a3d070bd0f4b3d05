/*
 * Identifies a leaderboard user by a required refCode, with an icon URL that may be null.
 */
package me.ralronex.common.network.models

data class GameLeaderboardUser(
    val refCode:String,
    val iconUrl:String?
)
