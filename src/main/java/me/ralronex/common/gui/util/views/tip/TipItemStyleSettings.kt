package me.ralronex.common.gui.util.views.tip

/**
 * Colours of one tip item; null keeps the default of its view. The bullet number takes the item's
 * colour unless given one of its own.
 */
data class TipItemStyleSettings(
    val color: Int? = null,
    val textColor: Int? = null,
    val backgroundColor: Int? = null,
    val bulletTextColor: Int? = color
)
