// STAND-IN for play-services-base's client (Google Play services, which it needs, is missing under
// Robolectric): connecting succeeds, reported on the main thread.
package com.google.android.gms.common.api

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.google.android.gms.common.ConnectionResult

class Api<O>(val name: String)

/** A result that is there at once. */
class OptionalPendingResult<R : Result>(private val result: R) {
    val isDone = true
    val isCanceled = false

    fun get() = result

    fun setResultCallback(callback: ResultCallback<in R>) = callback.onResult(result)
}

class GoogleApiClient private constructor(val context: Context, private val callbacks: List<ConnectionCallbacks>) {
    var isConnected = false
        private set
    var isConnecting = false
        private set

    interface ConnectionCallbacks {
        fun onConnected(bundle: Bundle?)
        fun onConnectionSuspended(cause: Int)
    }

    interface OnConnectionFailedListener {
        fun onConnectionFailed(connectionResult: ConnectionResult)
    }

    fun connect() {
        if (isConnected || isConnecting) return
        isConnecting = true
        Handler(Looper.getMainLooper()).post {
            isConnecting = false
            isConnected = true
            callbacks.forEach { it.onConnected(null) }
        }
    }

    fun reconnect() {
        disconnect()
        connect()
    }

    fun disconnect() {
        isConnected = false
    }

    class Builder(private val context: Context) {
        private val callbacks = mutableListOf<ConnectionCallbacks>()

        fun addConnectionCallbacks(callbacks: ConnectionCallbacks) = apply { this.callbacks += callbacks }

        /**
         * The listener is dropped because connecting never fails here, while a Play services
         * client calls it when connecting fails.
         */
        fun addOnConnectionFailedListener(listener: OnConnectionFailedListener) = this

        /**
         * The API and its options are ignored here.
         */
        fun <O> addApi(api: Api<O>, options: O) = this

        fun build() = GoogleApiClient(context, callbacks)
    }
}
