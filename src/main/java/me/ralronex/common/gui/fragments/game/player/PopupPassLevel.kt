/*
 * Passed-level popup, whose successText becomes the title above the complete button.
 */
package me.ralronex.common.gui.fragments.game.player

class PopupPassLevel(
    iconUri: String,
    rewardValue: Double,
    showAd: Boolean,
    val successText: String
) : PopupType(iconUri, rewardValue, showAd)
