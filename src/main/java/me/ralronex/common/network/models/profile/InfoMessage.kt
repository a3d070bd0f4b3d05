package me.ralronex.common.network.models.profile

import me.ralronex.common.network.models.OfferData

/**
 * A message of the server for the user, shown once a session; it may offer a promo.
 */
data class InfoMessage(
    val title: String? = null,
    val text: String? = null,
    val offer: OfferData? = null
)
