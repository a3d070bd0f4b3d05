/*
 * Returns a started session with its mission, level, score, state and game count, extending
 * BaseResponse; only events is mutable.
 */
package me.ralronex.common.network.models

import me.ralronex.common.network.models.base.BaseResponse

data class GameStartResponseDto(
    val id:Int,
    val mission:GameMissionDto,
    val level:Int,
    val score:Double,
    val state:GameSessionState,
    val startTime:Long,
    val gamesCount:Int,
    var events:List<GameEventDto>
) : BaseResponse()
