/*
 * Returns api.gamesTop() directly, adding nothing beyond the suspending call.
 */
package me.ralronex.common.network

suspend fun Network.gamesTop() = api.gamesTop()
