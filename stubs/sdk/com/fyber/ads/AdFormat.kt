// STAND-IN for the Fyber SDK (not served).
package com.fyber.ads

enum class AdFormat { OFFER_WALL }
