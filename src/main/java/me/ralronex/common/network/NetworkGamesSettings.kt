package me.ralronex.common.network

suspend fun gamesSettings() = Network.api.gamesSettings()
