package me.ralronex.common.network

suspend fun gamesTop() = Network.api.gamesTop()
