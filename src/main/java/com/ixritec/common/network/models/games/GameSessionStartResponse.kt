/*
 * Session data matching the finish response without reward or doubleRewardToken; it extends
 * BaseResponse, and events is a reassignable var.
 */
package com.ixritec.common.network.models.games

import com.ixritec.common.network.models.base.BaseResponse

data class GameSessionStartResponse(
    val id: Int,
    val mission: GamesMissionDto,
    val level: Int,
    val score: Double,
    val state: GameSessionState,
    val startTime: Long,
    val gamesCount: Int,
    var events: List<GameEventDto>,
) : BaseResponse()
