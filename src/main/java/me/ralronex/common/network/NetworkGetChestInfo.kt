/*
 * Returns api.getChestInfo() directly through this suspending Network extension.
 */
package me.ralronex.common.network

suspend fun Network.getChestInfo() = api.getChestInfo()
