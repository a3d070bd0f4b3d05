/*
 * Referral bonus settings; a missing invite bonus reads as zero.
 */
package me.ralronex.common.network.models.profile

data class BonusConfigDto(
    val referrerCompletionPercent: Long? = null,
    val referralInviteBonus: Long = 0
)
