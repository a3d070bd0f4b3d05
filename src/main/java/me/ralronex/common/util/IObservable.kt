/*
 * Contract for types that let listeners of type T register and unregister.
 */
package me.ralronex.common.util

interface IObservable<T> {
    fun subscribe(listener: T)
    fun unsubscribe(listener: T)
}
