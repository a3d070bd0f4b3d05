/*
 * Makes the parameterless open() and close() calls of DrawerLayout act on the drawer at
 * GravityCompat.END, which is the right side in left-to-right layouts and the left side in
 * right-to-left ones.
 */
package me.ralronex.common.gui.util.views

import android.content.Context
import android.util.AttributeSet

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

/**
 * A drawer layout whose drawer opens from the right.
 */
class RightDrawerLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : DrawerLayout(context, attrs) {
    override fun open() = openDrawer(GravityCompat.END)

    override fun close() = closeDrawer(GravityCompat.END)
}
