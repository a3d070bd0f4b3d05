/*
 * Passes the tracking id straight to the API's completeTrackedPromo call.
 */
package me.ralronex.common.network

suspend fun Network.completeTrackedPromo(
    trackingId: Int,
) = api.completeTrackedPromo(trackingId)
