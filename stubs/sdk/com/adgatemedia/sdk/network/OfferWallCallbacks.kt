// STAND-IN for the AdGate Media SDK (not served).
package com.adgatemedia.sdk.network

fun interface OnOfferWallLoadSuccess {
    fun onOfferWallLoadSuccess()
}

fun interface OnOfferWallLoadFailed {
    fun onOfferWallLoadFailed(reason: String)
}

fun interface OnOfferWallClosed {
    fun onOfferWallClosed()
}
