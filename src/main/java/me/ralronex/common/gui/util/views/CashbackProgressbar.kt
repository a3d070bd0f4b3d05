package me.ralronex.common.gui.util.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * The cashback tasks bar: a horizontal bar over a range, moving to a new value in an animation.
 */
class CashbackProgressbar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {

    /**
     * Sets the range; a range that is empty calls onError instead.
     */
    fun setMinMax(min: Int, max: Int, onError: () -> Unit) {
        // An equal min and max counts as empty too, so the bar never gets a zero-width range; on
        // error the old range stays.
        if (max <= min) {
            onError()
            return
        }
        this.min = min
        this.max = max
    }

    /**
     * Moves the bar to the value, then calls onComplete.
     */
    fun setProgress(value: Int, onComplete: () -> Unit) {
        // The property name must match setProgress(int), which the animator finds by reflection.
        // onAnimationEnd also fires after a cancel, so onComplete runs then too.
        ObjectAnimator.ofInt(this, "progress", progress, value).apply {
            duration = 500
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) = onComplete()
            })
        }.start()
    }
}
