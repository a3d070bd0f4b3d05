/*
 * Forwards the game id and a new GameStartRequestDto to api.gameStart.
 */
package me.ralronex.common.network

import me.ralronex.common.network.models.GameStartRequestDto

suspend fun Network.gameStart(gameId: Int) = api.gameStart(gameId, GameStartRequestDto())
