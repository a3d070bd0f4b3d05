package com.ixritec.common.network.models.games

/**
 * The later game DTOs name these classes of the app's models under other names.
 */
typealias GamesUserDto = me.ralronex.common.network.models.GameUserDto

typealias GamesMissionDto = me.ralronex.common.network.models.GameMissionDto

/**
 * These aliases only rename; each type stays the app's own model class.
 */
typealias GameSessionState = me.ralronex.common.network.models.GameSessionState
