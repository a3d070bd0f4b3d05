/*
 * Extra pay-system data: the tip video's address, null when absent.
 */
package me.ralronex.common.network.models.profile

data class PaySystemMetaDto(
    val youtubeTipVideo: String? = null
)
