/*
 * Describes one event, with its kind from the nested Type enum and nullable level, reward, score
 * and game-count values.
 */
package com.ixritec.common.network.models.games

/**
 * Most fields are var, so holders can change them after construction.
 */
data class GameEventDto(
    val type: Type,
    var showAd: Boolean,
    val level: Int?,
    val reward: Double?,
    var score: Double?,
    var gameCount: Int?,
    var resetGameProcess: Boolean,
    var doubleRewardToken: String? = null,
    var requiredToOpenExtraLevels: Boolean = false,
    var wasExtraChanceCalled: Boolean = false
) {
    enum class Type {
        START_LEVEL, FREQUENCY_REWARD, PASS_LEVEL, FAIL_LEVEL, MISSION_FINISHED, DOUBLE_REWARD_COMPLETED
    }
}
