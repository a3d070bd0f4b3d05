/*
 * Holds the current game settings as a mutable singleton and derives reward values from them.
 * Until gameSettings is assigned, both counts read 0 and minimalScoreForTop reads null.
 */
package me.ralronex.common.gui.fragments.game

import me.ralronex.common.network.models.GamesSettingsResponseDto

object GameData {
    /**
     * Minimal score for top list member
     */
    val minimalScoreForTop: Int?
        get() = gameSettings?.tournamentMinPoints?.toInt()

    val gamesCountToSpecialReward: Int
        get() = gameSettings?.gamesCountToSpecialReward ?: 0

    val amountOfSpecialReward: Int
        get() = gameSettings?.specialReward ?: 0

    var gameSettings: GamesSettingsResponseDto? = null
}
