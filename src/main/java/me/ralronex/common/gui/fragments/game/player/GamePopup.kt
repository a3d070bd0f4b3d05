/*
 * Builds a full-screen game popup whose views, texts, margins and button behaviour depend on which
 * PopupType subclass is set. Callers set the inflater, type and callbacks through chained setters,
 * then call showPopup, which inflates game_popup, configures it in setupPopup and shows it
 * centered in a PopupWindow. The main button (and the close icon on fail popups) clears the stored
 * type and press/cancel callbacks, so useType must be called again before the next show. The
 * inflater and onDismiss are kept, and dismissal nulls the window and runs onDismiss unless
 * dismiss(false) cleared it.
 */
package me.ralronex.common.gui.fragments.game.player

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.setMargins
import androidx.core.view.updatePaddingRelative

import me.ralronex.common.R
import me.ralronex.common.gui.fragments.game.loadCircleImage
import me.ralronex.common.util.helpers.asPx
import me.ralronex.common.util.helpers.asString
import me.ralronex.common.util.helpers.hideIf
import me.ralronex.common.util.helpers.showIf

class GamePopup {
    /**
     * Set when a popup is shown and cleared by the dismiss listener, so it is null whenever no
     * popup is on screen.
     */
    private var window: PopupWindow? = null
    private var layoutInflater: LayoutInflater? = null
    private var type: PopupType? = null
    /**
     * Returning true closes the popup after a button press; false leaves it open, though type and
     * callbacks are still cleared.
     */
    private var onBtnPress: (() -> Boolean)? = null
    private var onCancel: (() -> Unit)? = null
    private var onDismiss: (() -> Unit)? = null

    /**
     * False when no window exists, not only when one exists but is hidden.
     */
    val isShowing get() = this.window?.isShowing == true

    fun with(inflater: LayoutInflater): GamePopup {
        this.layoutInflater = inflater
        return this
    }

    fun useType(type: PopupType): GamePopup {
        this.type = type
        return this
    }

    fun onBtnPress(onBtnPress: (() -> Boolean)?): GamePopup {
        this.onBtnPress = onBtnPress
        return this
    }

    fun onCancel(onCancel: (() -> Unit)?): GamePopup {
        this.onCancel = onCancel
        return this
    }

    fun onDismiss(onDismiss: (() -> Unit)?): GamePopup {
        this.onDismiss = onDismiss
        return this
    }

    /**
     * Does nothing unless both the inflater and the type are set; an open popup is dismissed first
     * (running onDismiss) so only one window is shown at a time.
     */
    fun showPopup(): GamePopup {
        layoutInflater?.let { layoutInflater ->
            type?.let { type ->
                if (window?.isShowing == true) dismiss()
                showPopup(layoutInflater, onBtnPress, onCancel, type)
            }
        }
        return this
    }

    private fun showPopup(
        inflater: LayoutInflater,
        onBtnPress: (() -> Boolean)?,
        onCancel: (() -> Unit)?,
        type: PopupType
    ) {
        val layout = inflater.inflate(R.layout.game_popup, null, false)
        setupPopup(type, layout, onBtnPress, onCancel)
        // Both dimensions are MATCH_PARENT, so the window covers the whole screen and the dialog
        // is placed inside the layout by vertical bias.
        window = PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Clearing window here is what makes isShowing false and lets the next showPopup build a
        // fresh window.
        window?.setOnDismissListener {
            window = null
            onDismiss?.invoke()
        }
        window?.showAtLocation(layout, Gravity.CENTER, 0, 0)
    }

    private fun setupPopup(type: PopupType, layout: View, onBtnPress: (() -> Boolean)?, onCancel: (() -> Unit)?) {
        // Draws the outer icon above its overlapping siblings.
        layout.findViewById<ImageView>(R.id.game_popup_outer_icon_iv).bringToFront()

        // Start-level popups show the outer icon with its level number and hide the inner icon;
        // every other type does the reverse.
        val hasLevel = type is PopupStartLevel
        listOf(
            layout.findViewById<ImageView>(R.id.game_popup_outer_icon_iv),
            layout.findViewById<TextView>(R.id.game_popup_outer_icon_level_tv)
        ).showIf(hasLevel)

        layout.findViewById<ImageView>(R.id.game_popup_inner_icon_iv).hideIf(hasLevel)
        listOf(
            layout.findViewById<TextView>(R.id.game_popup_subtitle_tv),
            layout.findViewById<ImageView>(R.id.game_popup_close_iv)
        ).showIf(type is PopupFailLevel)
        layout.findViewById<ImageView>(R.id.game_popup_inner_icon_success_iv)
            .showIf(type is PopupFrequencyReward || type is PopupMissionFinished)
        layout.findViewById<ConstraintLayout>(R.id.game_popup_reward_cl)
            .hideIf(type is PopupMissionFinished && !type.showRewardInfo, true)

        // Safe casts: if a view's parent is not a ConstraintLayout, its bias and margin changes
        // below are skipped.
        val popupClParams = layout.findViewById<ConstraintLayout>(R.id.game_popup_cl).layoutParams as? ConstraintLayout.LayoutParams
        val titleTvParams = layout.findViewById<TextView>(R.id.game_popup_title_tv).layoutParams as? ConstraintLayout.LayoutParams
        val rewardClParams = layout.findViewById<ConstraintLayout>(R.id.game_popup_reward_cl).layoutParams as? ConstraintLayout.LayoutParams

        listOf(
            layout.findViewById<ImageView>(R.id.game_popup_outer_icon_iv),
            layout.findViewById<ImageView>(R.id.game_popup_inner_icon_iv)
        ).forEach { iv ->
            loadCircleImage(iv, type.iconUri)
        }
        // The Double is truncated toward zero, so 12.9 shows as "12".
        layout.findViewById<TextView>(R.id.game_popup_reward_value_tv).text = type.rewardValue.toInt().toString()
        layout.findViewById<TextView>(R.id.game_popup_reward_title_tv).text = if (type is PopupFrequencyReward) {
            R.string.game_popup_frequency_reward_label.asString()
        } else R.string.game_popup_reward_label.asString()

        // Shared styling for the three success-like types, which get their titles in the else-if
        // chain below; the mission-finished branch then replaces the button text set here.
        if (type is PopupPassLevel || type is PopupFrequencyReward || type is PopupMissionFinished) {
            popupClParams?.verticalBias = 0.4f
            titleTvParams?.run { setMargins(16.asPx()) }
            rewardClParams?.run { setMargins(0, 8.asPx(), 0, 16.asPx()) }
            layout.findViewById<ConstraintLayout>(R.id.game_popup_cl).updatePaddingRelative(
                start = 0,
                end = 0,
                top = 0,
                bottom = 0
            )
            layout.findViewById<Button>(R.id.game_popup_btn).text = R.string.game_popup_complete_button_text.asString()
            // An empty listener makes the close icon do nothing; it is hidden for these types
            // anyway.
            layout.findViewById<ImageView>(R.id.game_popup_close_iv).setOnClickListener { }
        }
        if (type is PopupStartLevel) {
            layout.findViewById<TextView>(R.id.game_popup_outer_icon_level_tv).text = type.level.toString()
            popupClParams?.verticalBias = 0.8f
            titleTvParams?.run { setMargins(16.asPx(), 32.asPx(), 16.asPx(), 16.asPx()) }
            rewardClParams?.run { setMargins(0, 16.asPx(), 0, 16.asPx()) }
            layout.findViewById<ConstraintLayout>(R.id.game_popup_cl).updatePaddingRelative(
                start = 0,
                end = 0,
                top = 32.asPx(),
                bottom = 0
            )
            layout.findViewById<Button>(R.id.game_popup_btn).text = R.string.game_popup_start_button_text.asString()
            layout.findViewById<TextView>(R.id.game_popup_title_tv).text = type.taskText
            layout.findViewById<ImageView>(R.id.game_popup_close_iv).setOnClickListener { }
        } else if (type is PopupFailLevel) {
            popupClParams?.verticalBias = 0.2f
            titleTvParams?.run { setMargins(32.asPx()) }
            rewardClParams?.run { setMargins(0, 8.asPx(), 0, 16.asPx()) }
            layout.findViewById<ConstraintLayout>(R.id.game_popup_cl).updatePaddingRelative(
                start = 0,
                end = 0,
                top = 0,
                bottom = 0
            )
            layout.findViewById<Button>(R.id.game_popup_btn).text = R.string.game_popup_restart_button_text.asString()
            layout.findViewById<TextView>(R.id.game_popup_title_tv).text = R.string.game_popup_restart_title.asString()
            layout.findViewById<TextView>(R.id.game_popup_subtitle_tv).text = type.progressText
            // Only fail popups show the close icon, and only here does it act: cancel callback,
            // dismiss, then clear state.
            layout.findViewById<ImageView>(R.id.game_popup_close_iv).setOnClickListener {
                onCancel?.invoke()
                dismiss()
                resetData()
            }
        } else if (type is PopupPassLevel) {
            layout.findViewById<TextView>(R.id.game_popup_title_tv).text = type.successText
        } else if (type is PopupFrequencyReward) {
            layout.findViewById<TextView>(R.id.game_popup_title_tv).text = type.successText
        } else if (type is PopupMissionFinished) {
            layout.findViewById<Button>(R.id.game_popup_btn).text = if (type.showRewardInfo) {
                R.string.game_popup_complete_button_text.asString()
            } else android.R.string.ok.asString()
            layout.findViewById<TextView>(R.id.game_popup_title_tv).text = type.finishText
        }

        // resetData runs whether or not the press callback closed the popup, so a popup left open
        // has lost its type and callbacks.
        layout.findViewById<Button>(R.id.game_popup_btn).setOnClickListener {
            if (onBtnPress?.invoke() == true) {
                dismiss()
            }
            resetData()
        }
    }

    /**
     * Leaves the inflater, window and onDismiss untouched.
     */
    private fun resetData() {
        onBtnPress = null
        onCancel = null
        type = null
    }

    /**
     * Passing false drops onDismiss before closing, so it is not run now or for later popups until
     * onDismiss is set again.
     */
    fun dismiss(notifyListener: Boolean = true) {
        if (!notifyListener) onDismiss = null
        window?.dismiss()
    }
}
