/*
 * A withdrawal's gift code and its state, both mutable and nullable.
 */
package me.ralronex.common.network.models.profile

data class GiftCodeDto(
    var code: String? = null,
    var state: GiftCodeStatusDto? = null
)
