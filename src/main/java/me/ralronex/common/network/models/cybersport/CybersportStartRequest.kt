/*
 * Request body carrying the id of the streamer to start with.
 */
package me.ralronex.common.network.models.cybersport

data class CybersportStartRequest(
    val streamerId: String
)
