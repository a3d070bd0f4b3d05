// STAND-IN for the inBrain SDK (not served).
package com.inbrain.sdk.callback

interface SurveysAvailableCallback {
    fun onSurveysAvailable(areAvailable: Boolean)
}

interface StartSurveysCallback {
    fun onSuccess()
    fun onFail(message: String)
}
