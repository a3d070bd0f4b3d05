/*
 * Holds the regular level list and a nullable extra level list.
 */
package com.ixritec.common.network.models.games

data class GameConfigDto(
    val levels: List<GameLevelDto>,
    val extraLevels: List<GameLevelDto>?
)
