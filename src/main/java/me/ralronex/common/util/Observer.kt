/*
 * Keeps a lock-guarded set of listeners and calls a consumer on each one.
 */
package me.ralronex.common.util

class Observer<T> {
    private val listeners = HashSet<T>()

    fun notify(consumer: (T) -> Unit) {
        // Copying under the lock lets a listener add or remove listeners inside consumer, and the
        // lock is not held while callbacks run.
        synchronized(listeners) { ArrayList(listeners) }.forEach(consumer)
    }

    fun add(listener: T) {
        synchronized(listeners) {
            listeners.add(listener)
        }
    }

    fun remove(listener: T) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }

    fun hasSubscribers() = listeners.isNotEmpty()
}
