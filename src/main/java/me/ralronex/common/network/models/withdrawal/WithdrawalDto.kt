package me.ralronex.common.network.models.withdrawal

import me.ralronex.common.network.models.profile.GiftCodeDto
import me.ralronex.common.network.models.profile.PaySystemDto

/**
 * One withdrawal of the user as the server lists it.
 */
data class WithdrawalDto(
    var id: Long? = null,
    var state: WithdrawalStateDto? = null,
    var notReadyReason: NotReadyReasonDto? = null,
    var account: String? = null,
    var paymentInCurrency: Int? = null,
    var paySystem: PaySystemDto? = null,
    var giftCode: GiftCodeDto? = null,
    var createTime: Long = 0
)
