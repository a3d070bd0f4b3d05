/*
 * Carries a single non-null score as a Double.
 */
package me.ralronex.common.network.models

data class GameFinishRequestDto(
    val score: Double
)
