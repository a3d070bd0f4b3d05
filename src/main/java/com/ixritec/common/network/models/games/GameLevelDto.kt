/*
 * Pairs a score value with a reward value, both non-null doubles.
 */
package com.ixritec.common.network.models.games

data class GameLevelDto(
    val score: Double,
    val reward: Double
)
