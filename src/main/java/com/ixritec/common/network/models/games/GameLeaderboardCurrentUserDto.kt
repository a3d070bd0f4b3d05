/*
 * Pairs a games user with their place, rating and reward, none nullable.
 */
package com.ixritec.common.network.models.games

data class GameLeaderboardCurrentUserDto(
    val user: GamesUserDto,
    val place: Int,
    val rating: Double,
    val reward: Double
)
