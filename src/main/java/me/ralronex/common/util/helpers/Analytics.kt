package me.ralronex.common.util.helpers

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import me.ralronex.common.network.models.base.BaseResponse
import retrofit2.Response

/**
 * Must be assigned before any report function runs, or UninitializedPropertyAccessException is
 * thrown.
 */
lateinit var analytics: FirebaseAnalytics

fun reportEventMetric(event: String) {
    analytics.logEvent(event.formatEventName(), Bundle())
}

fun reportEventErrorMetric(event: String, error: Throwable) {
    analytics.logEvent(event.formatEventName(), Bundle().apply {
        putString("error", error.message)
    })
}

fun reportRequestErrorMetric(event: String, response: Response<out BaseResponse>?) {
    // A null response or a successful one reports nothing.
    if (response?.isSuccessful == false) {
        // The error body goes with the event as its content; it is peeked, not read, so the
        // error dialog that callers show next still gets it.
        analytics.logEvent(event.formatEventName(), Bundle().apply {
            putString("error", response.errorBody()?.source()?.peek()?.readUtf8())
        })
    }
}

/**
 * "Send Support Email Error" becomes "send_support_email_error".
 */
private fun String.formatEventName() = replace(Regex("\\s"), "_").lowercase()
