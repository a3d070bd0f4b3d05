package me.ralronex.common.network

suspend fun getChestInfo() = Network.api.getChestInfo()
