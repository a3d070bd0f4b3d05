package me.ralronex.common.network

/**
 * The link that an offer's tracking URL leads to, null when the server gives none.
 */
suspend fun Network.getDirectLink(url: String?) = url?.let { api.getDirectLink(it).body()?.url }
