/*
 * Base type for tip dialog entries, holding each entry's built view id.
 */
package me.ralronex.common.gui.util.views.tip

sealed class TipItem {
    var viewId: Int? = null
}
