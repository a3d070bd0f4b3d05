package me.ralronex.common.network.models.chest

import me.ralronex.common.network.models.base.BaseResponse

/**
 * An opened chest: the prize name (NO_PRIZE, SMALL_PRIZE, MEDIUM_PRIZE, BIG_PRIZE, JACKPOT) and its payment.
 */
data class ChestResultDto(
    val lotteryPrizeName: String = "NO_PRIZE",
    val payment: Int = 0,
    val balance: Double? = null,
    val hasFreeLotteryAttempt: Boolean? = null,
    val nextFreeLotteryAttempt: Long? = null
) : BaseResponse()
