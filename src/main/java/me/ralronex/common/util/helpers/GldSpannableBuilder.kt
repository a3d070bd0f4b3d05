/*
 * Turns marked-up strings into styled SpannableStringBuilder text and puts it on a TextView or
 * TextSwitcher. The setters such as bold, link, foreground, background and onClick only change
 * fields, so they must run before apply, which reads them. apply first runs setLinksSpan for one
 * "##" pair or one "[text](http...)" link. It then styles every "**" pair, removes the markers and
 * hands the result to setText. The action and clickableSpan fields are shared by onClick and both
 * passes.
 */
package me.ralronex.common.util.helpers

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextSwitcher
import android.widget.TextView

import me.ralronex.common.R
import me.ralronex.common.util.copyToBuffer
import me.ralronex.common.util.startWebviewActivity

class GldSpannableBuilder(private var view: View?) {

    private var link = false
    private var bold = true
    private var foreground = !isCrossout()
    private var background = isCrossout()
    /**
     * These are colour resource ids, not colour values; apply resolves them with asColor each time
     * it styles a part.
     */
    private var boldColorRes = R.color.highlightTextSpanColor
    private var highlightColorRes = R.color.highlight
    private var action: (() -> Unit)? = null
    /**
     * Only setLinksSpan reads this. onClick sets it and the link branch replaces it, so after
     * applying link text, a later "##" text in the same builder opens that link.
     */
    private var clickableSpan: ClickableSpan? = null

    fun bold(value: Boolean = true) {
        bold = value
    }

    fun link(value: Boolean = true){
        link = value
    }

    /**
     * This also turns foreground on, so the colour shows even if foreground was off.
     */
    fun foreground(colorRes: Int) {
        foreground = true
        boldColorRes = colorRes
    }

    fun background(colorRes: Int) {
        background = true
        highlightColorRes = colorRes
    }

    fun onClick(action: () -> Unit) {
        this.action = action

        clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The field is read at click time, so a later onClick changes the action of spans
                // that are already attached.
                this@GldSpannableBuilder.action?.invoke()
            }
        }
    }

    fun copyOnClick(infoToCopy: String) {
        onClick {
            // With no view, the click does nothing.
            view?.context?.copyToBuffer(infoToCopy)
        }
    }

    // Text between "**" markers gets the configured styles; the markers are removed.
    fun apply(text: String) : SpannableStringBuilder {
        // Example: "a **b** c" gives left 4 and right 5, so "b" is styled. Deleting the closing
        // marker first keeps left valid; removing the opening one then shifts the spans to 2..3,
        // giving "a b c".
        return SpannableStringBuilder(text).setLinksSpan().let { sb ->
            var left = sb.indexOf("**") + 2
            var right = sb.indexOf("**", startIndex = left)

            // indexOf gives -1 when no marker is left, so left becomes 1. Either that or an
            // unmatched opening marker ends the loop.
            while(left != 1 && right != -1) {
                // a new span for every marked part, so each part stays clickable
                val cs = action?.let {
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            this@GldSpannableBuilder.action?.invoke()
                        }
                    }
                }

                // The click span is attached only inside these blocks, so with all four styles off
                // a marked part is not clickable. Attaching the same cs again only resets its
                // range.
                if (bold) {
                    sb.setSpan(StyleSpan(Typeface.BOLD), left, right, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    cs?.let { sb.setSpan(it, left, right, Spannable.SPAN_INCLUSIVE_INCLUSIVE) }
                }

                if (link) {
                    sb.setSpan(UnderlineSpan(), left, right, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    cs?.let { sb.setSpan(it, left, right, Spannable.SPAN_INCLUSIVE_INCLUSIVE) }
                }

                if (background) {
                    sb.setSpan(BackgroundColorSpan(highlightColorRes.asColor()), left, right, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    cs?.let { sb.setSpan(it, left, right, Spannable.SPAN_INCLUSIVE_INCLUSIVE) }
                }

                if (foreground) {
                    sb.setSpan(ForegroundColorSpan(boldColorRes.asColor()), left, right, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    cs?.let { sb.setSpan(it, left, right, Spannable.SPAN_INCLUSIVE_INCLUSIVE) }
                }

                sb.delete(right, right + 2)
                sb.delete(left - 2, left)

                left = sb.indexOf("**") + 2
                right = sb.indexOf("**", startIndex = left)
            }
            // setText returns the same builder, and apply returns it even when there is no view.
            sb.setText()
        }
    }

    // Handles "##text##" (uses the click action) or "[text](http...)" (opens the link in a web view).
    private fun SpannableStringBuilder.setLinksSpan(): SpannableStringBuilder {
        // Only the first "##" pair is handled, and this builder is changed in place.
        if (contains("##")) {
            val text = this.toString()
            var left = text.indexOf("##") + 2
            var right = text.indexOf("##", startIndex = left)

            if (left != 1 && right != -1) {
                val us = object : UnderlineSpan() {
                    override fun updateDrawState(tp: TextPaint) {
                        tp.isUnderlineText = true
                    }
                }
                setSpan(clickableSpan, left, right, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                setSpan(us, left, right, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                setSpan(ForegroundColorSpan(R.color.highlightTextSpanColor.asColor()), left, right, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                delete(right, right + 2)
                delete(left - 2, left)
            }
        }
        else if ("\\[.+\\]\\(http.+\\)".toRegex().containsMatchIn(this)) {
            val text = this.toString()
            // The address runs from just after the first "(http" up to the ')' that closes it.
            val open = indexOf("(http")
            val close = indexOf(')', open)
            val link = substring(open + 1, close)
            // The IntRange is inclusive, so both brackets are removed with the address.
            val s = text.removeRange(open..close).toString()

            clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    widget.context.startWebviewActivity(link)
                }
            }

            val sb = SpannableStringBuilder(s)
            // In s, "[" is at 4 and "]" at 9, so "site" (5..9) gets the spans. After the two
            // deletes they cover 4..8 in "See site now".
            var left = sb.indexOf("[") + 1
            var right = sb.indexOf("]", startIndex = left)

            if (left != 0 && right != -1) {
                val us = object : UnderlineSpan() {
                    override fun updateDrawState(tp: TextPaint) {
                        tp.isUnderlineText = true
                    }
                }
                sb.setSpan(clickableSpan, left, right, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                sb.setSpan(us, left, right, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                sb.setSpan(ForegroundColorSpan(R.color.highlightTextSpanColor.asColor()), left, right, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                sb.delete(right, right + 1)
                sb.delete(left - 1, left)
            }
            // A new builder is returned here, while the "##" branch returns this one changed.
            return sb
        }
        return this
    }

    private fun SpannableStringBuilder.setText() = also {
        view?.let { v ->
            if (v is TextView) {
                v.text = it
                // LinkMovementMethod lets taps reach the ClickableSpans.
                v.movementMethod = LinkMovementMethod.getInstance()
            }
            (v as? TextSwitcher)?.setText(it)
        }
    }

}
