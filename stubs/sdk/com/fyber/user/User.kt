// STAND-IN for the Fyber SDK (not served).
package com.fyber.user

import android.content.Context

object User {
    @JvmStatic
    fun setGdprConsent(consent: Boolean, context: Context) = Unit
}
