/*
 * Request body naming the pay system whose blackmarket is tried.
 */
package me.ralronex.common.network.models.blackmarket

data class BlackmarketTryRequest(
    val paySystemId: Long
)
