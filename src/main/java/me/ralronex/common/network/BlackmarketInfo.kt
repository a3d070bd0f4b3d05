/*
 * Suspending Network extension that sends only the pay system's id to api.blackmarketInfo, not the
 * whole PaySystemDto.
 */
package me.ralronex.common.network

import me.ralronex.common.network.models.profile.PaySystemDto

suspend fun Network.blackmarketInfo(
    ps: PaySystemDto,
) = api.blackmarketInfo(ps.id)
