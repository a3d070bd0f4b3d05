/*
 * A separator tip item, carrying only its own colour settings.
 */
package me.ralronex.common.gui.util.views.tip

class TipSeparatorItem(
    val itemStyle: TipItemStyleSettings = TipItemStyleSettings()
) : TipItem()
