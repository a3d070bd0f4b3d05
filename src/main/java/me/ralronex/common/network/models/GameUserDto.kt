/*
 * Carries a user's profile, with both balances kept as non-null strings rather than numbers.
 */
package me.ralronex.common.network.models

data class GameUserDto(
    val id: Int,
    val refCode: String,
    val appName: String,
    val iconUrl: String,
    val balanceInCurrency: String,
    val secondaryBalanceInCurrency: String
)
