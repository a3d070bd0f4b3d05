/*
 * Turns a string array into numbered tip bullets, shows a TipDialogView in a dialog, and tests
 * whether text carries paired markup markers. mapTutorialPoints builds TipBulletItem values whose
 * updateSpan flag comes from isSpannable, and showTipDialog passes a list of items to the view
 * once the dialog is shown.
 */
package me.ralronex.common.gui.util.views.tip

import android.app.Dialog
import android.content.Context
import android.view.Window

import me.ralronex.common.util.countMatches
import me.ralronex.common.util.helpers.asColor
import me.ralronex.common.util.helpers.asStringArray

fun Int.mapTutorialPoints(
    context: Context,
    imageTemplateId: String,
    textMapper: ((Pair<Int, String>) -> String)? = null,
    urlTxtMapper: ((Int) -> String)? = null,
    urlMapper: ((Int) -> String?)? = null,
    style: TipItemStyleSettings? = null
): List<TipBulletItem> {
    // Looks up drawables by name for each point. With template "tip" and index 0, it collects
    // tip1_1, tip1_2 and so on until a name is missing, since getIdentifier returns 0 then; if
    // tip1_1 is absent, it uses the single lookup of tip1 instead.
    return asStringArray().mapIndexed { index, t ->
        var imageId = context.resources.getIdentifier(
            "$imageTemplateId${index + 1}_1",
            "drawable",
            context.packageName
        )
        val images = if (imageId != 0) {
            val multipleResources = mutableListOf<Int>()
            var bulletImageIndex = 1
            do {
                multipleResources.add(imageId)
                bulletImageIndex++
                imageId = context.resources.getIdentifier(
                    "$imageTemplateId${index + 1}_$bulletImageIndex",
                    "drawable",
                    context.packageName
                )
            } while (imageId != 0)
            multipleResources
        } else listOf(
            context.resources.getIdentifier(
                "$imageTemplateId${index + 1}",
                "drawable",
                context.packageName
            )
        )
        val url = urlTxtMapper?.invoke(index)
        val urlSpanTxt = urlMapper?.invoke(index)
        // textMapper wins when given. Otherwise a url from either mapper is substituted into t
        // with format, preferring the urlTxtMapper value, and only the urlMapper value becomes the
        // item's link.
        val text= textMapper?.invoke(Pair(index, t))
            ?: if (urlSpanTxt != null || url != null) t.format(url ?: urlSpanTxt) else t
        if (style != null) {
            TipBulletItem(text, images, text.isSpannable(), urlSpanTxt, style)
        } else TipBulletItem(text, images, text.isSpannable(), urlSpanTxt)
    }
}

fun Context.showTipDialog(
    items: List<TipItem>,
    backgroundColor: Int = asColor(android.R.color.white)
) {
    val currentView = TipDialogView(this@showTipDialog)
    val dialog = Dialog(this@showTipDialog)
    dialog.apply {
        // The no-title feature is requested before setContentView, because Android requires window
        // features to be set before content is added.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(currentView)
        // The dialog takes 90% of each screen dimension, for example 972 px on a screen 1080 px
        // wide.
        val width = (resources.displayMetrics.widthPixels * 0.90).toInt()
        val height = (resources.displayMetrics.heightPixels * 0.90).toInt()
        window?.setLayout(width, height)
        show()
    }
    currentView.setDialogData(items, backgroundColor)
}

fun String.isSpannable(): Boolean {
    // && binds tighter than ||, so the text qualifies when it has a nonzero, even number of ** or
    // of ##: "a **b**" is true, while "**a" alone is false.
    return this.contains("**") && this.countMatches("\\*\\*") % 2 == 0 || this.contains("##") && this.countMatches("##") % 2 == 0
}
