/*
 * Suspending Network extension that wraps the pay system's id in a BlackmarketTryRequest before
 * calling api, so the other PaySystemDto fields are not sent.
 */
package me.ralronex.common.network

import me.ralronex.common.network.models.blackmarket.BlackmarketTryRequest
import me.ralronex.common.network.models.profile.PaySystemDto

suspend fun Network.blackmarketTry(
    ps: PaySystemDto,
) = api.blackmarketTry(BlackmarketTryRequest(ps.id))
