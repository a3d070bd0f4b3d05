/*
 * Response carrying only a nullable success flag, which is false when the constructor gets no
 * argument.
 */
package me.ralronex.common.network.models

import me.ralronex.common.network.models.base.BaseResponse

data class PromoTrackResponseDto(val success: Boolean? = false) : BaseResponse()
