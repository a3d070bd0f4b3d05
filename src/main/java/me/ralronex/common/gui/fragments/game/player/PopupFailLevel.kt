/*
 * Failed-level popup, whose progressText becomes the subtitle under the restart title.
 */
package me.ralronex.common.gui.fragments.game.player

class PopupFailLevel(
    iconUri: String,
    rewardValue: Double,
    showAd: Boolean,
    val progressText: String
) : PopupType(iconUri, rewardValue, showAd)
