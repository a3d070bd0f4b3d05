/*
 * Visibility shortcuts for single views and groups of views, plus entry points to
 * GldSpannableBuilder. show, hide and invisible set VISIBLE, GONE and INVISIBLE; showIf chooses
 * among them, and the Iterable versions apply the same call to each view.
 */
package me.ralronex.common.util.helpers

import android.view.View

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * Shows the view when the condition holds; else it is invisible, or gone if asked.
 */
fun View.showIf(condition: Boolean, hideAsGone: Boolean = false) =
    if (condition) show() else if (hideAsGone) hide() else invisible()

fun View.hideIf(condition: Boolean, hideAsGone: Boolean = false) = showIf(!condition, hideAsGone)

fun Iterable<View>.show() = forEach { it.show() }

fun Iterable<View>.hide() = forEach { it.hide() }

/**
 * hideAsGone is not passed, so the views that fail the condition become INVISIBLE, never GONE.
 */
fun Iterable<View>.showIf(condition: Boolean) = forEach { it.showIf(condition) }

val View.isVisible
    get() = visibility == View.VISIBLE

fun View.setSpannedText(init: GldSpannableBuilder.() -> Unit) = GldSpannableBuilder(this).apply(init)

/**
 * An empty builder is applied with the text alone.
 */
fun View.setDefaultSpannedText(text: String) = setSpannedText {}.apply(text)
