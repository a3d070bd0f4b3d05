/*
 * Orders JSON objects by channel follower count, largest first.
 */
package me.ralronex.common.network

import com.google.gson.JsonObject

class FollowersDescendingComparator<T> : Comparator<T> {
    /**
     * Argument order is swapped: o1=10, o2=20 returns positive.
     */
    override fun compare(o1: T, o2: T): Int =
        (o2 as JsonObject).get("channel").asJsonObject.get("followers").asInt
            .compareTo((o1 as JsonObject).get("channel").asJsonObject.get("followers").asInt)
}
