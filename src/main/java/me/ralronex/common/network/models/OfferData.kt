package me.ralronex.common.network.models

/**
 * A promo offer as the promo card shows it.
 */
data class OfferData(
    val title: String? = null,
    val description: String? = null,
    val disclaimer: String? = null,
    val paymentText: String? = null,
    val url: String? = null,
    val iconUrl: String? = null,
    val directLink: Boolean = true,
    val trackingId: Int = -1
)
