/*
 * Describes one game event of five types, with ad and reset flags plus optional level, reward,
 * score and game count.
 */
package me.ralronex.common.network.models

data class GameEventDto(
    val type: Type,
    val showAd: Boolean,
    val level: Int?,
    val reward: Double?,
    var score: Double?,
    var gameCount: Int?,
    var resetGameProcess: Boolean
) {

    enum class Type {
        START_LEVEL,
        FREQUENCY_REWARD,
        PASS_LEVEL,
        FAIL_LEVEL,
        MISSION_FINISHED
    }

}
