/*
 * Tip settings of the profile reply; the video id may be null.
 */
package me.ralronex.common.network.models.profile

data class TipConfigDto(
    val offerwallVideoId: String? = null
)
