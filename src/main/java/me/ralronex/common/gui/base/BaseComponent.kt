package me.ralronex.common.gui.base

import android.app.Activity
import android.os.Bundle
import android.view.View

/**
 * A part of a screen with a life of its own: attached when the fragment's views exist, saved with
 * the fragment, detached when those views are destroyed.
 */
abstract class BaseComponent {
    /**
     * The defaults do nothing, so a component overrides only the steps it needs.
     */
    open fun attach(activity: Activity, view: View, savedInstanceState: Bundle?) {}

    open fun onSaveInstanceState(bundle: Bundle) {}

    open fun detach() {}
}
