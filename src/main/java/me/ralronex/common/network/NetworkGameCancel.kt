/*
 * Forwards the game id and a new GameCancelRequestDto to api.gameCancel.
 */
package me.ralronex.common.network

import me.ralronex.common.network.models.GameCancelRequestDto

suspend fun Network.gameCancel(gameId: Int) = api.gameCancel(gameId, GameCancelRequestDto())
