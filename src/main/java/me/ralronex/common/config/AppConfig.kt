package me.ralronex.common.config

/**
 * Settings of this flavor of the app.
 */
object AppConfig {
    const val hasOnboarding = true
    const val hasMultiserver = false
    const val requireAccount = true
    const val googlePlayUrl = "https://play.google.com/store/apps/details?id=me.ralronex.tanks"
}
