/*
 * Holds a game configuration as a non-null list of levels.
 */
package me.ralronex.common.network.models

data class GameConfig(
    val levels: List<GameLevel>
)
