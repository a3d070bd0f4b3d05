package me.ralronex.common.network.models.profile

import me.ralronex.common.network.models.EventDto
import me.ralronex.common.network.models.base.BaseResponse
import me.ralronex.common.network.models.cybersport.CybersportUserResponse
import me.ralronex.common.network.models.cybersport.TwitchConfigDto

/**
 * The profile as the server sends it on sign-up and on each profile load.
 */
data class UserResponseDto(
    val user: UserDto? = null,
    val ps: List<PaySystemDto>? = null,
    val events: List<EventDto>? = null,
    val messages: Map<String, String>? = null,
    val message: InfoMessage? = null,
    val maintenanceMessage: String? = null,
    val currentClientVersion: Int = 0,
    val appUrl: String? = null,
    val cashbackConfig: CashbackConfigDto? = null,
    val bonusConfig: BonusConfigDto? = null,
    val showVideoAdsButton: Boolean? = null,
    val twitchConfig: TwitchConfigDto? = null,
    val twitchChannel: CybersportUserResponse? = null,
    val tipConfig: TipConfigDto? = null,
    val offersProvider: String? = null,
    val providers: Map<String, Map<String, String>>? = null,
    val hasFreeLotteryAttempt: Boolean? = null,
    val nextFreeLotteryAttempt: Long? = null
) : BaseResponse()
