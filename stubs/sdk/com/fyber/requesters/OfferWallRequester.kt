// STAND-IN for the Fyber SDK (not served): a request answers with the offer wall's intent once
// Fyber is started, else with an error.
package com.fyber.requesters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper

import com.fyber.Fyber
import com.fyber.ads.AdFormat

interface RequestCallback {
    fun onAdAvailable(intent: Intent)
    fun onAdNotAvailable(adFormat: AdFormat)
    fun onRequestError(requestError: RequestError)
}

class RequestError(val description: String)

class OfferWallRequester private constructor(private val callback: RequestCallback) {
    fun request(context: Context?) {
        Handler(Looper.getMainLooper()).post {
            val fyber = Fyber.started
            if (fyber == null) callback.onRequestError(RequestError("Fyber is not started"))
            else callback.onAdAvailable(Intent(Intent.ACTION_VIEW, Uri.parse(fyber.wallUrl())))
        }
    }

    companion object {
        @JvmStatic
        fun create(callback: RequestCallback) = OfferWallRequester(callback)
    }
}
