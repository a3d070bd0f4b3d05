/*
 * Names a leaderboard user by a required refCode and an optional icon URL.
 */
package com.ixritec.common.network.models.games

data class GameLeaderboardUserDto(
    val refCode: String,
    val iconUrl: String?
)
