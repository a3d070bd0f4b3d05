package me.ralronex.common.network

suspend fun Network.getChestInfo() = Network.api.getChestInfo()
