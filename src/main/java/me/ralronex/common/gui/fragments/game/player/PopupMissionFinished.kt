/*
 * Mission-end popup; showRewardInfo false hides the reward section and labels the button with the
 * platform OK string.
 */
package me.ralronex.common.gui.fragments.game.player

class PopupMissionFinished(
    iconUri: String,
    rewardValue: Double,
    showAd: Boolean,
    val finishText: String,
    val showRewardInfo: Boolean
) : PopupType(iconUri, rewardValue, showAd)
