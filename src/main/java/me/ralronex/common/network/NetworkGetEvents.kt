/*
 * Passes beforeId, possibly null, straight to api.getEvents and returns its result.
 */
package me.ralronex.common.network

suspend fun Network.getEvents(beforeId: Long?) = api.getEvents(beforeId)
