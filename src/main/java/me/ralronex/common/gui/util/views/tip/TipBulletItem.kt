/*
 * Holds one bullet's text, image ids, optional url and style, which defaults to the highlight
 * color.
 */
package me.ralronex.common.gui.util.views.tip

import me.ralronex.common.R
import me.ralronex.common.util.helpers.asColor

data class TipBulletItem(
    val text: String,
    val image: List<Int>,
    val updateSpan: Boolean = false,
    val url: String? = null,
    val itemStyle: TipItemStyleSettings = TipItemStyleSettings(
        color = R.color.highlightMainColor.asColor()
    )
) : TipItem() {
    /**
     * Because it is declared outside the constructor, it is left out of equals and copy.
     */
    var bulletIndex: Int? = null
}
