/*
 * States a withdrawal's gift code can be in, matched by name.
 */
package me.ralronex.common.network.models.profile

enum class GiftCodeStatusDto {
    EMPTY,
    TAKEN,
    ACTIVATED
}
