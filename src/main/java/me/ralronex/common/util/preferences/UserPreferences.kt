/*
 * Keys for per-user values in the same preference file; only isFirstRun has a default, true, and
 * user keeps the whole profile as JSON through UserEntry.
 */
package me.ralronex.common.util.preferences

/**
 * Settings of the signed-in user and of this install.
 */
object UserPreferences {
    val isFirstRun = PreferenceEntry("isFirstRun", true)
    val gameName = PreferenceEntry("gameName")
    val userRefCode = PreferenceEntry("userRefCode")
    val psId = PreferenceEntry("psId")
    val psLabel = PreferenceEntry("psLabel")
    val minSum = PreferenceEntry("minSum")
    val promoOfferTrackingId = PreferenceEntry("promoOfferTrackingId")
    val isUserWatchSteamBlitzWithdrawInfo = PreferenceEntry("isUserWatchSteamBlitzWithdrawInfo")
    val user = UserEntry("user")
}
