/*
 * Holds the signed-in user's profile as plain mutable fields that Gson writes and reads whole.
 * updateFromResponse copies a profile reply into it and detects change by comparing the object's
 * JSON before and after; saveToSettings stages selected fields in an editor the caller must still
 * apply; loadFromSettings reads the stored JSON or falls back to an empty profile.
 */
package me.ralronex.common.util.models

import android.content.SharedPreferences

import me.ralronex.common.network.models.EventDto
import me.ralronex.common.network.models.profile.BonusConfigDto
import me.ralronex.common.network.models.profile.PaySystemDto
import me.ralronex.common.network.models.profile.UserResponseDto
import me.ralronex.common.util.IxriTecUtil.gson
import me.ralronex.common.util.preferences.Preferences
import me.ralronex.common.util.preferences.UserPreferences

/**
 * What the app knows of the signed-in user, taken from the profile reply and kept in the settings.
 */
class UserProfile {
    var id: String? = null
    var refCode: String? = null
    var balance = 0.0
    var gameName: String? = null
    var gainedStr: String? = null
    var gainedRefStr: String? = null
    var minSumStr: String? = null
    var psId = -1L
    var paySystemList: List<PaySystemDto>? = null
    var eventList: List<EventDto>? = null
    var bonusConfig: BonusConfigDto? = null
    var messages: Map<String, String>? = null
    var hasOffers = false
    var needUpdate = false

    /**
     * Takes the values of the reply; true when any of them changed.
     */
    fun updateFromResponse(body: UserResponseDto): Boolean {
        val before = gson.toJson(this)
        // With no user in the reply the user fields keep their old values, while the lists and
        // config below are still replaced.
        body.user?.let { user ->
            id = user.id
            refCode = user.refCode
            balance = user.balance
            gameName = user.gameName
            // Two decimals in the default locale, so 12.5 becomes "12.50", or "12,50" where the
            // comma is the separator.
            gainedStr = "%.2f".format(user.gained)
            gainedRefStr = "%.2f".format(user.gainedRef)
            minSumStr = user.minSum?.toString()
            psId = user.paySystemId ?: -1L
        }
        paySystemList = body.ps
        eventList = body.events
        bonusConfig = body.bonusConfig
        messages = body.messages
        return gson.toJson(this) != before
    }

    fun saveToSettings(editor: SharedPreferences.Editor) {
        Preferences.userId.putString(editor, id)
        UserPreferences.userRefCode.putString(editor, refCode)
        UserPreferences.gameName.putString(editor, gameName)
        UserPreferences.psId.putLong(editor, psId)
    }

    companion object {
        fun loadFromSettings() = UserPreferences.user.getUser() ?: UserProfile()
    }
}
