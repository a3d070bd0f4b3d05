/*
 * Passes the id and score, wrapped in GameFinishRequestDto, to api.gameFinish.
 */
package me.ralronex.common.network

import me.ralronex.common.network.models.GameFinishRequestDto

suspend fun Network.gameFinish(gameId: Int, score: Double
) = api.gameFinish(gameId, GameFinishRequestDto(score))
