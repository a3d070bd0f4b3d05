package me.ralronex.common.network

import android.os.Build
import android.provider.Settings

import me.ralronex.common.gui.Free4GameApplication
import me.ralronex.common.network.models.DeviceInfoBody

/**
 * Saves the user's data (pay system, game name, ...) given as query parameters, with this device's
 * info and the referral code that the user entered, if any.
 */
suspend fun Network.signUp(params: Map<String, String>, referrer: String = "") =
    api.signUp(
        DeviceInfoBody(
            advertisingId,
            Settings.Secure.getString(Free4GameApplication.context.contentResolver, Settings.Secure.ANDROID_ID),
            Build.MODEL,
            Build.VERSION.SDK_INT
        ),
        referrer,
        params
    )
