/*
 * Spacer entry asking the adapter for a blank row of this height.
 */
package me.ralronex.common.gui.fragments.game.top

data class GamesTopRVEmptyItem(val height: Int) : GamesTopRVItem()
