/*
 * Reply whose url getDirectLink returns, null when none is given.
 */
package me.ralronex.common.network.models

import me.ralronex.common.network.models.base.BaseResponse

data class DirectLinkResponseDto(
    val url: String? = null
) : BaseResponse()
