package me.ralronex.common.network.models

import me.ralronex.common.network.models.base.BaseResponse

/**
 * The payment credited by the code, in hundredths, and the new balance.
 */
data class BonusCodeUseResponseDto(
    val payment: Long = 0,
    val balance: Double? = null
) : BaseResponse()
