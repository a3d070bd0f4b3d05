/*
 * A reply carrying one code, which is null when none is sent.
 */
package me.ralronex.common.network.models

import me.ralronex.common.network.models.base.BaseResponse

data class CodeResponseDto(
    val code: String? = null
) : BaseResponse()
