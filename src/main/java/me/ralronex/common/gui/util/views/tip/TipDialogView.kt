/*
 * Renders a list of TipItem entries as a scrollable stack of views inside one padded
 * ConstraintLayout. setDialogData checks the title rule, stores the list and sets the background.
 * It then calls initDefaultSettings, which clears the layout and sends each item to a
 * type-specific builder. Each builder reads the view id recorded on the previous item and records
 * its own view's id through addViewForItem, so items must be built strictly in list order. Text
 * between a ## pair becomes one tappable, underlined link, and text between ** pairs becomes bold,
 * both through updateSpannableText.
 */
package me.ralronex.common.gui.util.views.tip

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
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.setPadding

import me.ralronex.common.R
import me.ralronex.common.config.WrongTipDialogConfigException
import me.ralronex.common.util.copyToBuffer
import me.ralronex.common.util.helpers.asColor
import me.ralronex.common.util.helpers.asPx

class TipDialogView : ScrollView {
    /**
     * Items in display order; the builders read the previous entry's viewId from here, so this
     * list is both the input and the place where built view ids are stored.
     */
    private var dialogItems = emptyList<TipItem>()
    private var dialogBackgroundColor: Int = 0

    /**
     * Created on the first initDefaultSettings call and reused afterwards; every item view is
     * added to it.
     */
    private lateinit var baseParent: ConstraintLayout

    private fun setDialogBackgroundColor(value: Int) {
        dialogBackgroundColor = value
        baseParent.setBackgroundColor(dialogBackgroundColor)
    }

    /**
     * Every constructor runs initDefaultSettings, so baseParent exists before setDialogData or
     * setDialogBackgroundColor can use it; with the list still empty, that first run only builds
     * the container.
     */
    constructor(context: Context) : super(context) {
        initDefaultSettings()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initDefaultSettings()
    }


    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initDefaultSettings()
    }

    /**
     * Builds or rebuilds the content: the first call creates baseParent, and later calls reuse it,
     * drop its old children and create views again for the current items.
     */
    private fun initDefaultSettings() {
        layoutParams = FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        )
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false

        if (!::baseParent.isInitialized) {
            val layoutParams = FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            baseParent = ConstraintLayout(context).apply {
                setPadding(12.asPx())
                this.layoutParams = layoutParams
            }
            addView(baseParent)
        }
        // Clearing first keeps a second setDialogData call from stacking new views on top of the
        // previous ones.
        if (baseParent.childCount != 0) {
            baseParent.removeAllViews()
        }
        // An item matching none of these branches gets no view and keeps a null viewId, so a
        // subtitle, separator or bullet right after it throws.
        dialogItems.forEachIndexed { index, item ->
            when (item) {
                is TipTitleItem -> addTitleView(index, item)
                is TipSeparatorItem -> addSeparatorView(index, item)
                is TipSubtitleItem -> addSubtitleView(index, item)
                is TipBulletItem -> addBulletView(index, item)
            }
        }
    }

    private fun addTitleView(itemIndex: Int, item: TipTitleItem) {
        val currentTitleView = titleTextView(context)
        currentTitleView.text = item.text
        item.itemStyle.textColor?.let { currentTitleView.setTextColor(it) }
        // With a url, the whole text is wrapped in ## markers so all of it becomes the link;
        // without one, only markers already present in the text are handled.
        if (item.url != null || item.updateSpan) {
            updateSpannableText(
                if (item.url != null) "##${currentTitleView.text}##" else currentTitleView.text.toString(),
                currentTitleView,
                item.url
            )
        }
        addViewForItem(itemIndex, currentTitleView)
    }

    private fun addSubtitleView(itemIndex: Int, item: TipSubtitleItem) {
        val lastItemIndex = if (itemIndex > 0) itemIndex else null
        val prevItem = lastItemIndex?.let { dialogItems[lastItemIndex - 1] }
        // Index 0 gives a null previous item, and a previous item that produced no view has a null
        // viewId; both cases throw.
        val viewId = prevItem?.viewId
            ?: throw WrongTipDialogConfigException("Subtitle can't be first item!")
        val bulletIndex = if (prevItem is TipBulletItem) prevItem.bulletIndex?.plus(1) else 1
        (dialogItems[itemIndex] as? TipBulletItem)?.apply {
            this.bulletIndex = bulletIndex ?: 1
        }
        // After a bullet with images, the previous item's viewId is the id of that bullet's last
        // image.
        val currentSubtitleView = subtitleTextView(context, viewId)
        currentSubtitleView.text = item.text
        item.itemStyle.textColor?.let { currentSubtitleView.setTextColor(it) }
        if (item.url != null || item.updateSpan) {
            updateSpannableText(
                if (item.url != null) "##${currentSubtitleView.text}##" else currentSubtitleView.text.toString(),
                currentSubtitleView,
                item.url
            )
        }
        addViewForItem(itemIndex, currentSubtitleView)
    }

    private fun addSeparatorView(itemIndex: Int, item: TipSeparatorItem) {
        val lastItemIndex = if (itemIndex > 0) itemIndex else null
        val prevItem = lastItemIndex?.let { dialogItems[lastItemIndex - 1] }
        val viewId = prevItem?.viewId
            ?: throw WrongTipDialogConfigException("Separator can't be first item!")
        val currentSeparatorView = separatorView(
            context,
            viewId
        )
        // A null or zero color keeps the separator's default background; any other value replaces
        // it.
        item.itemStyle.backgroundColor.takeIf { it != null && it != 0 }?.let {
            currentSeparatorView.setBackgroundColor(it)
        }
        addViewForItem(itemIndex, currentSeparatorView)
    }

    private fun addBulletView(itemIndex: Int, item: TipBulletItem) {
        val lastItemIndex = if (itemIndex > 0) itemIndex else null
        val prevItem = lastItemIndex?.let {dialogItems[lastItemIndex - 1] }
        val viewId = prevItem?.viewId
            ?: throw WrongTipDialogConfigException("Bullet can't be first item!")
        // Numbering continues only across consecutive bullets. For title, bullet, bullet, the
        // second bullet reads bulletIndex 1 and gets 2, while any non-bullet item in between
        // restarts the count at 1.
        val bulletIndex = if (prevItem is TipBulletItem) prevItem.bulletIndex?.plus(1) else 1
        (dialogItems[itemIndex] as? TipBulletItem)?.apply {
            // Stored on the item so the next bullet can continue the count from it.
            this.bulletIndex = bulletIndex ?: 1
        }

        val bulletView = bulletTextView(context, viewId)
        bulletView.text = "${bulletIndex}. "
        item.itemStyle.bulletTextColor?.let { bulletView.setTextColor(it) }

        // The hint view gets both the bullet number view's id and the previous item's view id.
        val currentHintView = hintTextView(context, bulletView.id, viewId)
        currentHintView.text = item.text
        item.itemStyle.textColor?.let { currentHintView.setTextColor(it) }
        // Unlike titles and subtitles, no ## wrapping is added here, so a link needs markers
        // already present in item.text.
        if (item.updateSpan) {
            updateSpannableText(
                item.text,
                currentHintView,
                item.url
            )
        }

        // With a url, a long press on the hint passes it to copyToBuffer and returns true to mark
        // the press as handled.
        item.url?.let { currentHintView.setOnLongClickListener {
            context.copyToBuffer(item.url)
            true
        } }

        // The number view is added without addViewForItem, so it never becomes the item's recorded
        // viewId.
        baseParent.addView(bulletView)

        // Each image is passed the id of the view before it (the hint first, then the previous
        // image), and each one overwrites the item's viewId. With two images the item ends up
        // holding the second image's id, so the next item follows the last image.
        if (item.image.isNotEmpty()) {
            baseParent.addView(currentHintView)
            var lastImageViewId = currentHintView.id
            item.image.forEach {
                val currentViewImage = hintImageView(context, lastImageViewId)
                currentViewImage.setImageResource(it)
                addViewForItem(itemIndex, currentViewImage)
                lastImageViewId = currentViewImage.id
            }
        } else {
            addViewForItem(itemIndex, currentHintView)
        }
    }

    /**
     * Must run before the next item is built, because that item reads this viewId from the list.
     */
    private fun addViewForItem(itemIndex: Int, view: View) {
        dialogItems[itemIndex].viewId = view.id
        baseParent.addView(view)
    }

    /**
     * indexOfFirst returns -1 when there is no title, so a list without a title passes; two
     * titles, or one title at index 2, throw.
     */
    fun setDialogData(items: List<TipItem>, backgroundColor: Int = asColor(android.R.color.white)) {
        val titleCount = items.count { it is TipTitleItem }
        val titleIndex = items.indexOfFirst { it is TipTitleItem }
        if (titleCount > 1 || titleIndex > 0) throw WrongTipDialogConfigException("Title  must be first and only one Title item")
        dialogItems = items
        // Setting the color before the rebuild relies on baseParent, which the constructor has
        // already created.
        setDialogBackgroundColor(backgroundColor)
        initDefaultSettings()
    }

    /**
     * Wraps the url in a ClickableSpan that opens it with ACTION_VIEW, then hands all marker
     * parsing to the overload below.
     */
    private fun updateSpannableText(
        text: String,
        textView: TextView,
        url: String? = null
    ) {
        // When url is null this still attaches a click span, and a tap on it does nothing.
        updateSpannableText(text, textView, object : ClickableSpan() {
            override fun onClick(textView: View) {
                url?.let { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
            }
        })
    }

    private fun updateSpannableText(
        text: String,
        textView: TextView,
        onClick: ClickableSpan
    ) {
        val strBuilder = SpannableStringBuilder(text)
        // indexOf returns -1 when no marker exists, which makes firstPos 1; that is why the checks
        // compare with 1 rather than -1.
        var firstPos = text.indexOf("##") + 2
        var lastPos = text.indexOf("##", firstPos)

        // Only the first ## pair is turned into a link. For "Open ##site## now", firstPos is 7 and
        // lastPos is 11, so the three spans cover "site".
        if (firstPos != 1 && lastPos != -1) {
            val clickSpan = onClick
            val spanUrl = object : UnderlineSpan() {
                override fun updateDrawState(tp: TextPaint) {
                    tp.isUnderlineText = true
                }
            }
            strBuilder.setSpan(
                clickSpan,
                firstPos,
                lastPos,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            strBuilder.setSpan(
                spanUrl,
                firstPos,
                lastPos,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            strBuilder.setSpan(
                ForegroundColorSpan(asColor(R.color.highlightTextSpanColor)),
                firstPos,
                lastPos,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            // The closing marker is removed first so firstPos still points at the opening one; the
            // spans shift with the deleted text, leaving "Open site now" with the link on "site".
            strBuilder.delete(lastPos, lastPos + 2)
            strBuilder.delete(firstPos - 2, firstPos)
        }
        // Each pass searches again from the start, because the previous pair's markers are gone.
        // For "x**y**", firstPos 3 and lastPos 4 bold "y", and the text becomes "xy". An unpaired
        // trailing ** makes lastPos -1, which ends the loop and leaves that ** in the text.
        while (true) {
            firstPos = strBuilder.toString().indexOf("**") + 2
            lastPos = strBuilder.toString().indexOf("**", firstPos)
            if (firstPos == 1 || lastPos == -1) {
                break
            }
            val typefaceSpan = StyleSpan(Typeface.BOLD)
            strBuilder.setSpan(
                typefaceSpan,
                firstPos,
                lastPos,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            strBuilder.setSpan(
                ForegroundColorSpan(asColor(R.color.highlightTextSpanColor)),
                firstPos,
                lastPos,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            strBuilder.delete(lastPos, lastPos + 2)
            strBuilder.delete(firstPos - 2, firstPos)
        }
        textView.text = strBuilder
        // LinkMovementMethod lets taps reach the ClickableSpan; it is set even when no link was
        // added.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
