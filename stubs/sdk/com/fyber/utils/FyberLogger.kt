// STAND-IN for the Fyber SDK (not served).
package com.fyber.utils

object FyberLogger {
    @JvmStatic
    fun enableLogging(enable: Boolean) = Unit
}
