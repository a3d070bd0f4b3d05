/*
 * Immutable response model for game settings: the player, missions and current tournament, plus
 * minimum tournament points and special-reward figures, extending BaseResponse.
 */
package me.ralronex.common.network.models

import me.ralronex.common.network.models.base.BaseResponse

data class GamesSettingsResponseDto(
    val user: GameUserDto,
    val missions: List<GameMissionDto>,
    val tournament: GamesTournamentDto,
    val tournamentMinPoints: Double,
    val gamesCountToSpecialReward: Int,
    val specialReward: Int
) : BaseResponse()
