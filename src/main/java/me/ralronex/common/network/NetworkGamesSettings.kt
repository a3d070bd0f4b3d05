/*
 * Returns api.gamesSettings() directly; this Network extension adds no other logic.
 */
package me.ralronex.common.network

suspend fun Network.gamesSettings() = api.gamesSettings()
