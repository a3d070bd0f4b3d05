// STAND-IN for the Fyber SDK (not served): starts with an app id; its offer-wall requester answers
// with the wall's own ACTION_VIEW intent.
package com.fyber

import android.content.Context

class Fyber private constructor(private val appId: String) {
    private var userId: String? = null

    fun withUserId(userId: String?) = apply { this.userId = userId }

    fun start() {
        started = this
    }

    internal fun wallUrl() = "https://fyber.offerwall.example/$appId?user=$userId"

    companion object {
        internal var started: Fyber? = null

        @JvmStatic
        fun with(appId: String, context: Context) = Fyber(appId)
    }
}
