package me.ralronex.common.network.models.profile

/**
 * The user: balance and gains in the currency, the referral code and the chosen payout.
 */
data class UserDto(
    val id: String? = null,
    val refCode: String? = null,
    val balance: Double = 0.0,
    val gained: Double = 0.0,
    val gainedRef: Double = 0.0,
    val minSum: Double? = null,
    val gameName: String? = null,
    val paySystemId: Long? = null,
    val gdprConsent: Boolean = false
)
