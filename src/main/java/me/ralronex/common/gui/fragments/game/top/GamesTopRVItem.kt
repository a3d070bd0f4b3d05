/*
 * Sealed parent, so the adapter's when covers every entry kind.
 */
package me.ralronex.common.gui.fragments.game.top

sealed class GamesTopRVItem
