// STAND-IN for the Adjoe SDK (not served): initialises with an app key and shows its offer wall as
// its own ACTION_VIEW intent.
package io.adjoe.sdk

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper

interface AdjoeInitialisationListener {
    fun onInitialisationFinished()
    fun onInitialisationError(exception: Exception?)
}

object Adjoe {
    private var userId: String? = null
    private var initialized = false

    class Options {
        internal var userId: String? = null

        fun setUserId(userId: String?) = apply { this.userId = userId }
    }

    @JvmStatic
    fun isInitialized() = initialized

    @JvmStatic
    fun canShowOfferwall(context: Context) = initialized

    @JvmStatic
    fun init(context: Context, appKey: String, options: Options, listener: AdjoeInitialisationListener) {
        Handler(Looper.getMainLooper()).post {
            initialized = appKey.isNotEmpty()
            userId = options.userId
            if (initialized) listener.onInitialisationFinished() else listener.onInitialisationError(IllegalArgumentException("no app key"))
        }
    }

    /**
     * Gives an intent even before init, with a null user, while the Adjoe SDK throws
     * AdjoeNotInitializedException in that case.
     */
    @JvmStatic
    fun getOfferwallIntent(context: Context) =
        Intent(Intent.ACTION_VIEW, Uri.parse("https://adjoe.offerwall.example/wall?user=$userId"))
}
