package me.ralronex.common.gui.util

import android.content.Context
import android.content.Intent

import me.ralronex.common.gui.activities.AuthActivity
import me.ralronex.common.util.preferences.Preferences

/**
 * Ends the session and opens sign-in in its logout mode, which signs out of Google and Facebook.
 */
fun startLogoutActivity(context: Context) {
    // The session is cleared before sign-in opens.
    Preferences.activeSessionId.putString(null)
    // NEW_TASK lets a context that is not an activity start it.
    context.startActivity(AuthActivity.getLogoutIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
