/*
 * Sealed base for popup contents; GamePopup shows rewardValue truncated to a whole number.
 */
package me.ralronex.common.gui.fragments.game.player

sealed class PopupType(
    val iconUri: String,
    val rewardValue: Double,
    val showAd: Boolean
)
