package me.ralronex.common.gui.base

import android.app.Activity
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import me.ralronex.common.config.uifc.IUiFlavorConfigurable

/**
 * Basic activity: user interface flavor configurables and coroutine helpers bound to its lifecycle.
 */
open class BaseActivity : AppCompatActivity() {
    /**
     * Subclasses fill this; tweaks run in list order, so later ones see the changes of earlier
     * ones.
     */
    val uifcs: MutableList<IUiFlavorConfigurable> = mutableListOf()

    fun applyUifcs(activity: Activity, view: View, savedInstanceState: Bundle?) {
        uifcs.forEach { it.applyFlavorUiConfig(activity, view, savedInstanceState) }
    }

    /**
     * Runs a block on the IO dispatcher while the activity lives.
     */
    fun <P> doAsync(block: suspend CoroutineScope.() -> P) {
        // The lifecycle scope cancels the block when the activity is destroyed, so work still
        // pending then never finishes.
        lifecycleScope.launch(Dispatchers.IO) { block() }
    }

    /**
     * Runs a block on the main thread while the activity lives.
     */
    fun <P> doOnUi(block: suspend CoroutineScope.() -> P) {
        lifecycleScope.launch(Dispatchers.Main) { block() }
    }
}
