/*
 * Tournament details nested in GamesSettingsResponseDto; unlike the response models here, it does
 * not extend BaseResponse.
 */
package me.ralronex.common.network.models

data class GamesTournamentDto(
    val id: Int,
    val participantsCount: Int,
    val jackpot: Double,
    val startTime: Long,
    val endTime: Long,
    val timeToEndMs: Long
)
