/*
 * Holds a leaderboard row whose user, place, rating and reward are all non-null.
 */
package me.ralronex.common.network.models

data class GameLeaderboardUserData(
    val user: GameUserDto,
    val place: Int,
    val rating: Double,
    val reward: Double
)
