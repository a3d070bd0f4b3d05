/*
 * Extension helpers that turn Int resource ids into colours, strings, drawables, animations and
 * views, mostly through the application context from Free4GameApplication. A few take a Context
 * parameter that defaults to that context. asPx and asDp convert between dp and pixels using the
 * system display density.
 */
package me.ralronex.common.util.helpers

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.core.content.ContextCompat

import me.ralronex.common.gui.Free4GameApplication
import me.ralronex.common.util.fromHtml

// screen density, fractional on some screens (0.75, 2.75)
private val density: Float
    get() = Resources.getSystem().displayMetrics.density

/**
 * The result is truncated, so at density 2.75, 10.asPx() is 27.
 */
fun Int.asPx(): Int {
    return (this * density).toInt()
}

fun Int.asDp(): Int {
    // The result is truncated, so at density 2, 25.asDp() is 12.
    return (this / density).toInt()
}

fun Int.inflateLayout(ctx: Context = Free4GameApplication.context, root: ViewGroup? = null): View {
    // With a root, the inflated view is attached to it and root is returned; with the default
    // null, the new view itself comes back unattached.
    return LayoutInflater.from(ctx).inflate(this, root)
}

fun Int.asAnim(): Animation {
    return AnimationUtils.loadAnimation(Free4GameApplication.context, this)
}

fun Int.asAnim(duration: Long): Animation {
    // The given duration replaces the one from the animation resource.
    return AnimationUtils.loadAnimation(Free4GameApplication.context, this)
        .apply { this.duration = duration }
}

fun Int.asColor(): Int {
    return ContextCompat.getColor(Free4GameApplication.context, this)
}

fun Int.asColorStateList(): ColorStateList? {
    return ContextCompat.getColorStateList(Free4GameApplication.context, this)
}

fun Int.asString(context: Context = Free4GameApplication.context): String {
    return context.resources.getString(this)
}

fun Int.asStringArray(context: Context = Free4GameApplication.context): Array<String> {
    return context.resources.getStringArray(this)
}

fun String.asString(context: Context = Free4GameApplication.context): String? {
    // getIdentifier returns 0 for an unknown name, so a missing string gives null instead of an
    // exception.
    return context.resources.getIdentifier(this, "string", context.packageName).let {
        if (it > 0) it else null
    }?.asString(context)
}

fun Int.asUnderlinedString(): Spanned {
    return Free4GameApplication.context.resources.getString(this).asUnderlinedString()
}

fun String.asUnderlinedString(): Spanned {
    return ("<u>" + this + "</u>").fromHtml
}

fun Int.asFormattedString(vararg args: Any?): String {
    // This formats with Kotlin String.format, while the vararg Int.asString below lets getString
    // do the formatting.
    return Free4GameApplication.context.getString(this).format(*args)
}

fun Int.asString(vararg args: Any): String {
    return Free4GameApplication.context.getString(this, *args)
}

fun Int.asDrawable(): Drawable? {
    return ContextCompat.getDrawable(Free4GameApplication.context, this)
}

fun Int.asQuantityString(quantity: Int): String {
    // quantity only picks the plural form. No format arguments are passed, so any placeholders
    // stay in the text.
    return Free4GameApplication.context.resources.getQuantityString(this, quantity)
}

/**
 * JvmName keeps this apart from Int.asString(vararg), which compiles to the same JVM parameters
 * (int, Object[]); the same holds for asFormattedString below.
 */
@JvmName("stringOf")
fun asString(resId: Int, vararg args: Any?): String = Free4GameApplication.context.getString(resId, *args)

@JvmName("formattedStringOf")
fun asFormattedString(resId: Int, vararg args: Any?): String = resId.asString().format(*args)

fun asStringArray(resId: Int) = resId.asStringArray()
/**
 * Int.asColor() also compiles to asColor(int), so this one needs its own JVM name.
 */
@JvmName("colorOf")
fun asColor(resId: Int) = resId.asColor()
