package me.ralronex.common.network

suspend fun Network.gamesSettings() = Network.api.gamesSettings()
