/*
 * Sign-in reply with session and user ids, each null when absent.
 */
package me.ralronex.common.network.models

import me.ralronex.common.network.models.base.BaseResponse

data class AuthorizeResponseDto(
    val sessionId: String? = null,
    val userId: String? = null
) : BaseResponse()
