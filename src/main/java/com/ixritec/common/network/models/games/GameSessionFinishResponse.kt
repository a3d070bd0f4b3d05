/*
 * Session result that extends BaseResponse and carries the mission, level, score, state, start
 * time, game count and events, plus a nullable reward.
 */
package com.ixritec.common.network.models.games

import com.ixritec.common.network.models.base.BaseResponse

data class GameSessionFinishResponse(
    val id: Int,
    val mission: GamesMissionDto,
    val level: Int,
    val score: Double,
    val state: GameSessionState,
    val reward: Double?,
    val startTime: Long,
    val gamesCount: Int,
    var events: List<GameEventDto>,
    var doubleRewardToken: String?
) : BaseResponse()
