package me.ralronex.common.network.models.chest

import me.ralronex.common.network.models.base.BaseResponse

/**
 * The chest: the price of an attempt, the jackpot, and the free attempt.
 */
data class ChestInfoDto(
    val price: Double = 0.0,
    val jackpotPayment: Long = 0,
    val hasFreeLotteryAttempt: Boolean? = null,
    val nextFreeLotteryAttempt: Long? = null,
    val balance: Double? = null
) : BaseResponse()
