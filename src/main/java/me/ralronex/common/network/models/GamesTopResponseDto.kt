/*
 * Response model for a game top view: the player, participant count, jackpot, leaderboard,
 * per-place reward amounts and tournament state, extending BaseResponse.
 */
package me.ralronex.common.network.models

import me.ralronex.common.network.models.base.BaseResponse

data class GamesTopResponseDto(
    val id: Int,
    val user: GameUserDto,
    val participantsCount: Int,
    val jackpot: Double,
    val startTime: Long,
    val leaderboard: GameLeaderboard,
    val timeToEndMs: Long,
    val rewards: List<Double>,
    val state: GameTopState
) : BaseResponse()
