package me.ralronex.common.network.models.profile

data class InfoMessage(
    val title: String? = null,
    val text: String? = null
)
