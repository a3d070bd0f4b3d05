/*
 * Declares the hook a screen configurator implements to change a screen's views, plus an optional
 * way to pass it extra parameters.
 */
package me.ralronex.common.config.uifc

import android.app.Activity
import android.os.Bundle
import android.view.View

interface IUiFlavorConfigurable {
    /**
     * Does nothing by default, so implementers override it only when they need extra values.
     */
    fun putAdditionalParams(params: List<Any?>) {}
    fun applyFlavorUiConfig(
        activity: Activity, view: View, savedInstanceState: Bundle?
    )
}
