package me.ralronex.common.network.models.withdrawal

import me.ralronex.common.network.models.base.BaseResponse

/**
 * A page of withdrawals, newest first; next is the id to ask for the page before it, null at the end.
 */
data class WithdrawalResponseDto(
    val data: List<WithdrawalDto>? = null,
    val next: Int? = null,
    val balance: Double? = null
) : BaseResponse()
