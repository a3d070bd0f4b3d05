/*
 * Sends an explicit "gui.widget.DATA_CHANGED" broadcast to GldWidgetProvider from a fragment, an
 * activity, or Java code holding a fragment.
 */
package me.ralronex.common.gui.widget

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import me.ralronex.common.gui.Free4GameApplication

fun Fragment.updateWidget() {
    val context = requireContext()
    val intent = Intent(requireContext(), GldWidgetProvider::class.java)
    intent.action = "gui.widget.DATA_CHANGED"
    context.sendBroadcast(intent)
}

fun Activity.updateWidget() {
    val context = Free4GameApplication.context
    val intent = Intent(Free4GameApplication.context, GldWidgetProvider::class.java)
    intent.action = "gui.widget.DATA_CHANGED"
    context.sendBroadcast(intent)
}

/**
 * Without this name, the wrapper and the Fragment extension compile to the same static
 * updateWidget(Fragment) signature and clash.
 */
@JvmName("updateWidgetOf")
fun updateWidget(fragment: Fragment) = fragment.updateWidget()
