package me.ralronex.common.network.models.profile

/**
 * A way to receive payouts, as the server offers it.
 */
data class PaySystemDto(
    var id: Long = -1,
    var title: String? = null,
    var minPaymentSumInCurrency: Double? = null
)
