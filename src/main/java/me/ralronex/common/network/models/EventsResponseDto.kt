/*
 * Pairs a nullable list of events with a next value, extending BaseResponse.
 */
package me.ralronex.common.network.models

import me.ralronex.common.network.models.base.BaseResponse

data class EventsResponseDto(
    var data: List<EventDto>? = null,
    var next: Long = 0
) : BaseResponse()
