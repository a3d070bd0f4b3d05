/*
 * Builds a scrollable tip panel in code. A ConstraintLayout inside this ScrollView holds an
 * optional all-caps title with a separator line, then a numbered list of tip texts, each
 * optionally followed by an image. setDialogData stores the title, items and colors, then
 * initDefaultSettings empties the layout and rebuilds it, so every call replaces the earlier
 * content. Rows are stacked by anchoring each row's top to the view id that the previous item
 * recorded in its viewId. Text marked with ## becomes one underlined clickable link, and each **
 * pair becomes bold; updateSpannableText does both.
 */
package me.ralronex.common.gui.util.views

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.setPadding

import me.ralronex.common.R
import me.ralronex.common.util.asColor
import me.ralronex.common.util.asPx
import me.ralronex.common.util.IxriTecUtil

class TipDialogView : ScrollView {


    /**
     * Title entry. When it or its text is null, neither a title nor a separator is built.
     */
    private var dialogTitleItem : TipItem? = null
    private var dialogItems : List<TipItem> = emptyList()
    private var dialogTitleTextColor : Int? = null
    private var dialogHintsTextColor : Int? = null
    private var dialogBulletsTextColor : Int? = null
    /**
     * 0 means no separator color was given, and the separator then keeps its default background.
     */
    private var dialogTitleSeparatorColor : Int = 0
    private var dialogBackgroundColor : Int = 0
        /**
         * The setter pushes the color to baseParent at once, so baseParent must already exist. The
         * constructors create it before setDialogData can run. The initial 0 is stored directly
         * and does not go through this setter.
         */
        private set(value) {
            field = value
            baseParent.setBackgroundColor(value)
        }
    /**
     * Id of the separator under the title, or null when no title was built. Items use it to decide
     * where the first row attaches.
     */
    private var dialogTitleSeparatorId : Int? = null

    /**
     * The only child of the ScrollView and the parent of every generated view. It is created once
     * and emptied on each rebuild.
     */
    private lateinit var baseParent : ConstraintLayout

    /**
     * Each constructor ends in initDefaultSettings. No data is set at that point, so the call only
     * creates the empty container.
     */
    constructor(context: Context?) : super(context) {
        initDefaultSettings()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initDefaultSettings()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initDefaultSettings()
    }

    /**
     * Rebuilds all content from the stored fields. It can be called repeatedly: the container is
     * created only on the first call, and its children are removed before the title and items are
     * added again.
     */
    private fun initDefaultSettings() {
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        )
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        if (!this::baseParent.isInitialized) {
            baseParent = ConstraintLayout(context).apply {
                layoutParams =
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                // 12.asPx() is applied as padding on all four sides of the container.
                setPadding(12.asPx())
            }
            addView(baseParent)
        }
        // Without this clearing, each setDialogData call would stack another copy of the title and
        // items.
        if (baseParent.childCount != 0) {
            baseParent.removeAllViews()
        }

        addTitleView()

        // Items must be built in list order, because addItemView reads the viewId that the
        // previous item set during its own build.
        dialogItems.forEachIndexed { index: Int, _: TipItem ->
            addItemView(index)
        }
    }

    /**
     * add a Title if attributes not null
     */
    private fun addTitleView() {
        // Copied to a local so the smart cast of the nullable property holds for the rest of the
        // method.
        val currentTitle = dialogTitleItem
        if (currentTitle?.text == null) {
            // Clearing the id makes the first item attach to the top of the container instead of
            // to a separator from an earlier build.
            dialogTitleSeparatorId = null
            return
        }
        /*
         * Add TextView with title
         */
        val titleTextView = TextView(context).apply {
            id = View.generateViewId()
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            }
            gravity = Gravity.CENTER_HORIZONTAL
            isAllCaps = true
            text = currentTitle.text
            setTypeface(null, Typeface.BOLD)
            dialogTitleTextColor?.let {
                setTextColor(it)
            }
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
        }
        val titleTextViewId = titleTextView.id
        // With a url, the whole title is wrapped in ## so it becomes a single link. With only
        // updateSpan, the title's own ## and ** markup is parsed. For example, the title "Help"
        // with a url becomes "##Help##", then a clickable "Help".
        if (currentTitle.url != null || currentTitle.updateSpan) {
            val formattedString = if (currentTitle.url != null) {
                "##${titleTextView.text}##"
            } else titleTextView.text.toString()
            updateSpannableText(formattedString, titleTextView, currentTitle.url)
        }
        /*
         * add View Separator
         */
        val titleSeparatorView = View(context).apply {
            id = View.generateViewId()
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                2.asPx()
            ).apply {
                setMargins(0, 8.asPx(), 0, 0)
                topToBottom = titleTextViewId
            }
            // takeIf turns 0 into null, so a zero color leaves the separator's background
            // untouched.
            val color = dialogTitleSeparatorColor.takeIf{ it != 0 }
            color?.let {
                setBackgroundColor(it)
            }
        }
        // Recorded before the items are built so the first item can anchor below the separator.
        dialogTitleSeparatorId = titleSeparatorView.id
        baseParent.addView(titleTextView)
        baseParent.addView(titleSeparatorView)
    }

    private fun addItemView(itemIndex: Int) {
        // For rows after the first, previousIndex holds the current index, and the lookup below
        // subtracts 1. For index 0 it is null, meaning there is no previous row.
        val previousIndex = if (itemIndex > 0) itemIndex else null
        val previousItem = previousIndex?.let { dialogItems[it - 1] }
        val currentItem = dialogItems[itemIndex]

        /*
         * Add a Index char
         */
        val indexTextView = TextView(context).apply {
            id = View.generateViewId()
            layoutParams = ConstraintLayout.LayoutParams(32.asPx(), 32.asPx()).apply {
                setMargins(0, 16.asPx(), 0, 0)
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                // The number view's top anchor is chosen as follows. With no previous row and no
                // title, it attaches to the parent's top. Otherwise it goes below the previous
                // row's last view if that has an id, else below the separator. For example, the
                // first item under a title sits below the separator, and the third item sits below
                // the second item's text or image.
                if (previousItem?.viewId == null && dialogTitleSeparatorId == null)
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                else
                    topToBottom = if (previousItem?.viewId == null && dialogTitleSeparatorId != null)
                        dialogTitleSeparatorId!!
                    else if (previousItem?.viewId != null)
                        previousItem.viewId!!
                    else
                        ConstraintLayout.LayoutParams.UNSET
            }
            gravity = Gravity.CENTER_HORIZONTAL
            // Numbering is one-based, so index 0 shows "1. ".
            text = "${itemIndex + 1}. "
            setTypeface(null, Typeface.BOLD)
            dialogBulletsTextColor?.let {
                setTextColor(it)
            }
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }
        val indexTextViewId = indexTextView.id
        /*
         * Add a text to dialog Tip item
         */
        val itemTextView = TextView(context).apply {
            id = View.generateViewId()
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // The text starts at the number view's end with MATCH_CONSTRAINT width, so it
                // fills the space up to the parent's end and wraps.
                setMargins(16.asPx(), 16.asPx(), 0, 0)
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                startToEnd = indexTextViewId
                // Uses the same anchor rule as the number view. Exactly one of topToBottom and
                // topToTop gets a real id, and the other stays UNSET.
                topToBottom = if (previousItem?.viewId == null && dialogTitleSeparatorId != null)
                    dialogTitleSeparatorId!!
                else if (previousItem?.viewId != null)
                    previousItem.viewId!!
                else ConstraintLayout.LayoutParams.UNSET
                topToTop = if (previousItem?.viewId == null && dialogTitleSeparatorId == null)
                    ConstraintLayout.LayoutParams.PARENT_ID
                else ConstraintLayout.LayoutParams.UNSET
            }
            text = currentItem.text
            dialogHintsTextColor?.let {
                setTextColor(it)
            }
            setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                18f
            )
            // Markup is parsed only when updateSpan is set. Otherwise ## and ** are shown
            // literally.
            if (currentItem.updateSpan)
                updateSpannableText(currentItem.text, this, currentItem.url)
        }
        // A long click passes the item's url to IxriTecUtil.copyToBuffer. Returning true marks the
        // long click as handled.
        if (currentItem.url != null) itemTextView.setOnLongClickListener {
            IxriTecUtil.copyToBuffer(context, currentItem.url)
            true
        }
        val itemTextViewId = itemTextView.id
        // viewId marks the last view of this row, and the next row anchors below it.
        dialogItems[itemIndex].viewId = itemTextViewId
        baseParent.addView(indexTextView)
        baseParent.addView(itemTextView)

        /*
         * Add image to dialog Tip item
         */
        currentItem.image?.let { imageResource ->
            val imageView = ImageView(context).apply {
                id = View.generateViewId()
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(0, 8.asPx(), 0, 0)
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    startToStart = itemTextViewId
                    topToBottom = itemTextViewId
                }
                adjustViewBounds = true
                setImageResource(imageResource)
            }
            val imageViewId = imageView.id
            // When there is an image, viewId is overwritten so the following row is placed below
            // the image rather than the text.
            dialogItems[itemIndex].viewId = imageViewId
            baseParent.addView(imageView)
        }
    }

    /**
     * Dialog item constructor
     *
     * @param updateSpan whether the text is parsed for link markup (`##text##`) and bold markup (`**text**`)
     * @param url link opened by the link markup; copied to clipboard on long click
     */
    data class TipItem(
        val text: String,
        @DrawableRes val image: Int?,
        val updateSpan: Boolean = false,
        val url: String? = null
    ) {
        /**
         * Declared in the body, so it is left out of the data class's equals, hashCode and copy.
         * It is rewritten on every build of the layout.
         */
        var viewId: Int? = null
    }

    /**
     * Stores the content and colors, then rebuilds the view immediately. Text, bullet and
     * separator colors default to the library's color resources, and the background defaults to
     * white.
     */
    fun setDialogData(
        titleItem: TipItem?,
        items: List<TipItem>,
        @ColorInt titleTextColor: Int = asColor(R.color.textMainColor),
        @ColorInt hintsTextColor: Int = asColor(R.color.textMainColor),
        @ColorInt bulletsTextColor: Int = asColor(R.color.highlightMainColor),
        @ColorInt titleSeparatorColor: Int = asColor(R.color.highlightMainColor),
        @ColorInt backgroundColor: Int = asColor(android.R.color.white)
    ) {
        this.dialogTitleItem = titleItem
        this.dialogItems = items
        this.dialogTitleSeparatorColor = titleSeparatorColor
        // Assigning here applies the background to the container at once through the private
        // setter.
        this.dialogBackgroundColor = backgroundColor
        this.dialogTitleTextColor = titleTextColor
        this.dialogHintsTextColor = hintsTextColor
        this.dialogBulletsTextColor = bulletsTextColor
        initDefaultSettings()
    }

    /**
     * Wraps the url in a ClickableSpan whose onClick starts an ACTION_VIEW intent for it.
     */
    private fun updateSpannableText(text: String, textView: TextView, url: String? = null) {
        updateSpannableText(text, textView, object : ClickableSpan() {
            override fun onClick(textView: View) {
                // Without a url a tap does nothing.
                url?.let { context.startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(it))) }
            }
        })
    }

    /**
     * update TextView with spannable text
     * @param clickSpan [ClickableSpan] applied to the `##` marked part
     */
    private fun updateSpannableText(
        text: String,
        textView: TextView?,
        clickSpan: ClickableSpan
    ) {

        // UNDERLINE style
        val underlineSpan = object : UnderlineSpan() {
            // Only switches underlining on. The link color comes from the separate
            // ForegroundColorSpan.
            override fun updateDrawState(tp: TextPaint) {
                tp.isUnderlineText = true
            }
        }
        val builder = SpannableStringBuilder(text)
        val markupChar = "##"
        // look for first index of markup Char
        var start = text.indexOf(markupChar) + markupChar.length
        var end = text.indexOf(markupChar, start)
        // find ## char markup
        if (start != 1 && end != -1) {
            // set style for span between markupChar
            builder.setSpan(clickSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            builder.setSpan(underlineSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            builder.setSpan(
                ForegroundColorSpan(
                    asColor(R.color.highlightTextSpanColor)
                ), start, end,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            // remove ## as it was draw
            builder.delete(end, end + markupChar.length)
            // The closing marker is deleted first so start stays valid. The spans shift with the
            // text, giving "a link b" with the link spanning indices 2 to 6.
            builder.delete(start - markupChar.length, start)
        }
        // reset markup Char to find **
        start = builder.toString().indexOf("**") + "**".length
        end = builder.toString().indexOf("**", start)
        // find ** char markup
        while (start != 1 && end != -1) {
            // BOLD style
            builder.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            builder.setSpan(
                ForegroundColorSpan(
                    asColor(R.color.highlightTextSpanColor)
                ),
                start, end,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            builder.delete(end, end + "**".length)
            builder.delete(start - "**".length, start)
            start = builder.toString().indexOf("**") + "**".length
            end = builder.toString().indexOf("**", start)
        }
        // Sets the styled text, and installs LinkMovementMethod so that taps on the ClickableSpan
        // reach its onClick.
        textView!!.text = builder
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

}
