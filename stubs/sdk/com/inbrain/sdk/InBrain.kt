// STAND-IN for the inBrain SDK (not served): set up with its keys, it answers as the service does
// when nothing is on offer: no surveys are available, and showing them fails.
package com.inbrain.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.inbrain.sdk.callback.StartSurveysCallback
import com.inbrain.sdk.callback.SurveysAvailableCallback

class InBrain private constructor() {
    fun setInBrain(context: Context, appKey: String, secret: String, isS2S: Boolean, userId: String?) = Unit

    fun areSurveysAvailable(context: Context, callback: SurveysAvailableCallback) {
        Handler(Looper.getMainLooper()).post { callback.onSurveysAvailable(false) }
    }

    fun showSurveys(context: Context, callback: StartSurveysCallback) {
        callback.onFail("no surveys available")
    }

    companion object {
        private val instance = InBrain()

        @JvmStatic
        fun getInstance() = instance
    }
}
