/*
 * Describes a game session's name, mission, level, score, state, optional reward, start time and
 * game count, plus a replaceable list of events.
 */
package me.ralronex.common.network.models

import me.ralronex.common.network.models.base.BaseResponse

data class GameFinishResponseDto(
    val name: String,
    val mission: GameMissionDto,
    val level: Int,
    val score: Double,
    val state: GameSessionState,
    val reward: Double?,
    val startTime: Long,
    val gamesCount: Int,
    var events: List<GameEventDto>
) : BaseResponse()
