package me.ralronex.common.network.models.base

/**
 * Every answer of the server; a failed call carries the server's exception in its error body.
 */
open class BaseResponse(
    var exception: ResponseException? = null
)

/**
 * Only message reaches the user, shown by checkError as a long toast.
 */
data class ResponseException(
    val code: String? = null,
    val message: String? = null
)
