package me.ralronex.common.network

suspend fun Network.gamesTop() = Network.api.gamesTop()
