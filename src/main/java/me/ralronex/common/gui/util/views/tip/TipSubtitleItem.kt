/*
 * A subtitle tip item: its text, an optional link, span flag and colours.
 */
package me.ralronex.common.gui.util.views.tip

data class TipSubtitleItem(
    val text: String,
    val url: String? = null,
    val updateSpan: Boolean = false,
    val itemStyle: TipItemStyleSettings = TipItemStyleSettings()
) : TipItem()
