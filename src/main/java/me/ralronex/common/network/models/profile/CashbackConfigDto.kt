/*
 * Cashback settings of the profile reply; null fields were not sent.
 */
package me.ralronex.common.network.models.profile

data class CashbackConfigDto(
    val count: Long? = null,
    val percent: Double? = null
)
