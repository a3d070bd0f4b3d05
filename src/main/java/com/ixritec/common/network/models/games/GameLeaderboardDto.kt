/*
 * Holds leaderboard rows plus current-user data, which may be null.
 */
package com.ixritec.common.network.models.games

data class GameLeaderboardDto(
    val data: List<GameLeaderboardItemDto>,
    val userData: GameLeaderboardCurrentUserDto?
)
