package me.ralronex.common.network.models.blackmarket

import me.ralronex.common.network.models.base.BaseResponse

/**
 * The blackmarket of one pay system: the price of a try, its chance and what the last try gave.
 */
data class BlackmarketResponse(
    val paySystemId: Long = -1,
    val price: Double = 0.0,
    val chancePercent: Int = 0,
    val tries: Int = 0,
    val won: Boolean? = null,
    val code: String? = null,
    val balance: Double? = null
) : BaseResponse()
