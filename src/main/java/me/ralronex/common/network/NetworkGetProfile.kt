/*
 * Passes the three flags, two of them nullable, unchanged to api.getProfile.
 */
package me.ralronex.common.network

suspend fun Network.getProfile(readNews: Boolean, getBlacklist: Boolean?, readEvents: Boolean?) =
    api.getProfile(readNews, getBlacklist, readEvents)
