/*
 * Pairs a level's score with the reward attached to that level.
 */
package me.ralronex.common.network.models

data class GameLevel(
    val score: Double,
    val reward: Double
)
