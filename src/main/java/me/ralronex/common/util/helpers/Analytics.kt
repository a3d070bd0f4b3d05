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
    val preparedEvent = event.formatEventName()
    analytics.logEvent(preparedEvent, Bundle())
}

fun reportEventErrorMetric(event: String, error: Throwable) {
    val preparedEvent = event.formatEventName()
    analytics.logEvent(preparedEvent, Bundle().apply {
        putString("error", error.message)
    })
}

fun reportRequestErrorMetric(event: String, response: Response<out BaseResponse>?) {
    // A null response or a successful one reports nothing.
    if (response?.isSuccessful == false) {
        // The name is formatted again inside reportEventMetric; errorBody().toString() gives the
        // object's string form, not its content.
        reportEventMetric(event.formatEventName() + ": " + response.errorBody().toString())
    }
}

/**
 * "Send Support Email Error" becomes "send_support_email_error".
 */
private fun String.formatEventName() = replace(Regex("\\s"), "_").lowercase()
