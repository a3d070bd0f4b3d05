package me.ralronex.common.network.models.withdrawal

import me.ralronex.common.network.models.profile.PaySystemDto

/**
 * One withdrawal of the user as the server lists it.
 */
data class WithdrawalDto(
    var id: Long = -1,
    var account: String? = null,
    var paymentInCurrency: Int? = null,
    var paySystem: PaySystemDto? = null
)
