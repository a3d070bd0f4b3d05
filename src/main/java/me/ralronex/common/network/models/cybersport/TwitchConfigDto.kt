/*
 * Twitch settings of the profile reply; each field null when absent.
 */
package me.ralronex.common.network.models.cybersport

data class TwitchConfigDto(
    val cybersportEnabled: Boolean? = null,
    val loadingOnAppStart: Boolean? = null,
    val channels: List<String>? = null
)
