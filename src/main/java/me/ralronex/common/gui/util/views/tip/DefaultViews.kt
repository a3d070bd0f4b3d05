/*
 * Builds the views of a tip screen in code, one per factory, each with a freshly generated id and
 * ConstraintLayout params. Every factory except the title takes the id of the view above it and
 * constrains its own top to that view's bottom. Callers must therefore create views top to bottom
 * and pass each new id on to the next factory. A hint sits beside its bullet, and an image sits
 * under its hint.
 */
package me.ralronex.common.gui.util.views.tip

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import me.ralronex.common.util.helpers.asPx

//Title

internal fun titleTextView(context: Context) =
    TextView(context).apply {
        // The later factories constrain against this id, so the view must keep it once it is added
        // to the layout.
        id = View.generateViewId()
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            // Only the top is constrained. With MATCH_PARENT width, no start or end anchor is
            // needed.
            topToTop = ConstraintSet.PARENT_ID
        }
        isAllCaps = true
        setTypeface(null, Typeface.BOLD)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
    }

//Subtitle

internal fun subtitleTextView(context: Context, previousViewId: Int) =
    TextView(context).apply {
        id = View.generateViewId()
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = 22.asPx()
            startToStart = ConstraintSet.PARENT_ID
            // Stacks the subtitle under whatever view the caller passes, such as the title or a
            // previous separator.
            topToBottom = previousViewId
        }
        setTypeface(null, Typeface.BOLD)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
    }

//Bullet

internal fun bulletTextView(context: Context, previousViewId: Int) =
    TextView(context).apply {
        id = View.generateViewId()
        // The fixed square width gives hintTextView a stable start edge through its startToEnd
        // constraint.
        layoutParams = ConstraintLayout.LayoutParams(32.asPx(), 32.asPx()).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            topMargin = 16.asPx()
            startToStart = ConstraintSet.PARENT_ID
            topToBottom = previousViewId
        }
        setTypeface(null, Typeface.BOLD)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
    }

//Hint

internal fun hintTextView(context: Context, bulletViewId: Int, previousViewId: Int) =
    TextView(context).apply {
        id = View.generateViewId()
        layoutParams = ConstraintLayout.LayoutParams(
            0,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            leftMargin = 16.asPx()
            topMargin = 16.asPx()
            endToEnd = ConstraintSet.PARENT_ID
            // Ties the hint's left edge to the bullet, so the bullet must already exist and have
            // its id.
            startToEnd = bulletViewId
            topToBottom = previousViewId
        }
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
    }

//Image

internal fun hintImageView(context: Context, hintViewId: Int) =
    ImageView(context).apply {
        id = View.generateViewId()
        layoutParams = ConstraintLayout.LayoutParams(
            0,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = 8.asPx()
            endToEnd = ConstraintSet.PARENT_ID
            startToStart = hintViewId
            topToBottom = hintViewId
        }
        // Lets the WRAP_CONTENT height follow the drawable's aspect ratio at the stretched width.
        adjustViewBounds = true
    }

//Separator

internal fun separatorView(context: Context, previousViewId: Int) =
    View(context).apply {
        id = View.generateViewId()
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            2.asPx()
        ).apply {
            topMargin = 8.asPx()
            topToBottom = previousViewId
        }
    }
