/*
 * Names the app-wide keys of the shared preference file as PreferenceEntry objects; none has a
 * boolean default, so each unset boolean reads false. edit opens one editor for staging several
 * writes through the setters that take an editor.
 */
package me.ralronex.common.util.preferences

import android.content.SharedPreferences

/**
 * App-wide settings: session, consent, update and feature state.
 */
object Preferences {
    val activeSessionId = PreferenceEntry("activeSessionId")
    val userId = PreferenceEntry("userId")
    val gdprConsent = PreferenceEntry("gdprConsent")
    val updateAvailable = PreferenceEntry("updateAvailable")
    val updateUrl = PreferenceEntry("updateUrl")
    val updateDismissed = PreferenceEntry("updateDismissed")
    val hasFreeLotteryAttempt = PreferenceEntry("hasFreeLotteryAttempt")
    val lotteryEnabled = PreferenceEntry("lotteryEnabled")
    val millisToNextChest = PreferenceEntry("millisToNextChest")
    /**
     * The widget reads both counters with getInt, where an unset counter gives 0.
     */
    val cashbackCount = PreferenceEntry("cashbackCount")
    val cashbackTotalCount = PreferenceEntry("cashbackTotalCount")
    val isUserWatchedGameAd = PreferenceEntry("isUserWatchedGameAd")

    fun edit(): SharedPreferences.Editor = PreferenceEntry.prefs().edit()
}
