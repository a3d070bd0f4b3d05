/*
 * Describes a mission, with a nullable completedLevel that stays mutable after construction.
 */
package me.ralronex.common.network.models

data class GameMissionDto(
    val id: Int,
    val name: String,
    val icon: String,
    val url: String,
    val config: GameConfig,
    var completedLevel: Int?
)
