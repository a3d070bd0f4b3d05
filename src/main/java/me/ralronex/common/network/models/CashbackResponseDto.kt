package me.ralronex.common.network.models

import me.ralronex.common.network.models.base.BaseResponse

/**
 * A cashback run: tasks done out of the total, its value and what all runs have earned.
 */
data class CashbackResponseDto(
    val count: Int = 0,
    val totalCount: Int = 0,
    val value: Double = 0.0,
    val valueTotal: Double = 0.0
) : BaseResponse()
