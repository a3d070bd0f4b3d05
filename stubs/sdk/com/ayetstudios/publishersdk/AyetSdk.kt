// STAND-IN for the ayeT-Studios publisher SDK (not served): initialises with an app key and a user,
// reports a zero balance, and shows its offer wall as its own ACTION_VIEW intent.
package com.ayetstudios.publishersdk

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper

import com.ayetstudios.publishersdk.interfaces.UserBalanceCallback
import com.ayetstudios.publishersdk.messages.SdkUserBalance

object AyetSdk {
    private var userId: String? = null
    private var initialized = false

    @JvmStatic
    fun isInitialized() = initialized

    @JvmStatic
    fun init(application: Application, userId: String?, callback: UserBalanceCallback, appKey: String?) {
        Handler(Looper.getMainLooper()).post {
            if (appKey.isNullOrEmpty() || userId.isNullOrEmpty()) {
                callback.initializationFailed()
            } else {
                this.userId = userId
                initialized = true
                callback.userBalanceInitialized(SdkUserBalance())
            }
        }
    }

    @JvmStatic
    fun showOfferwall(application: Application, placement: String?) {
        application.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://ayet.offerwall.example/$placement?user=$userId"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
