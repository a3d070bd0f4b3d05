/*
 * Map helper that stores an entry only when its value is non-null.
 */
package me.ralronex.common.util.helpers

fun <K, V> MutableMap<K, V>.putIfNotNull(key: K, value: V?) {
    value?.let { put(key, it) }
}
