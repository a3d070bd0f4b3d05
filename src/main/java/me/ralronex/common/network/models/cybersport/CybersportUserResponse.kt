package me.ralronex.common.network.models.cybersport

import me.ralronex.common.network.models.base.BaseResponse

/**
 * A streamer and the channel it streams on.
 */
data class CybersportUserResponse(
    val id: String? = null,
    val channel: CybersportChannelDto? = null
) : BaseResponse()

/**
 * followers falls back to 0 when the answer leaves it out.
 */
data class CybersportChannelDto(
    val name: String? = null,
    val followers: Int = 0
)
