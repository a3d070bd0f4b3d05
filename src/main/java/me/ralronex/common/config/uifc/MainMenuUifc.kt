/*
 * Moves the main menu's play button from its original parent into the bottom panel, resizing it to
 * a third of the screen width, with small margins, and placing it above the progress bar.
 */
package me.ralronex.common.config.uifc

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.view.setMargins

import me.ralronex.common.R
import me.ralronex.common.util.asPx

class MainMenuUifc : IUiFlavorConfigurable {
    override fun applyFlavorUiConfig(
        activity: Activity, view: View, savedInstanceState: Bundle?
    ) {
        // changing width and margins for play button
        view.findViewById<ImageView>(R.id.ivPlay).apply {
            adjustViewBounds = true
            (layoutParams as? RelativeLayout.LayoutParams)?.let {
                it.width = view.resources.displayMetrics.widthPixels / 3
                it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                it.setMargins(asPx(4))
                view.apply { elevation = asPx(2).toFloat() }
                it.removeRule(RelativeLayout.CENTER_VERTICAL)
                // ABOVE only takes effect if progressBar is a sibling inside panelBottom; this id
                // comes from the me.ralronex.tanks R class, not the common one.
                it.addRule(RelativeLayout.ABOVE, me.ralronex.tanks.R.id.progressBar)
            }
            (parent as? ViewGroup)?.apply {
                val playButton = view.findViewById<ImageView>(R.id.ivPlay)
                // The button must leave its current parent before addView below, because Android
                // throws IllegalStateException when adding a view that already has a parent.
                this.removeView(playButton)
            }
        }.let {
            // apply returns the button itself, and its edited RelativeLayout params go with it
            // into panelBottom.
            view.findViewById<RelativeLayout>(R.id.panelBottom).addView(it)
        }
    }
}
