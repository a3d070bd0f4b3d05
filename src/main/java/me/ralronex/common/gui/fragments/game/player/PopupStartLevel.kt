/*
 * Level-start popup; level fills the outer icon's number and taskText the title.
 */
package me.ralronex.common.gui.fragments.game.player

class PopupStartLevel(
    iconUri: String,
    rewardValue: Double,
    showAd: Boolean,
    val taskText: String,
    val level: Int
) : PopupType(iconUri, rewardValue, showAd)
