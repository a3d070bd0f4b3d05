// STAND-IN for Anko (not served): the one function the app calls, handed on to androidx.core.
package org.jetbrains.anko

import android.view.View
import android.view.ViewGroup

import androidx.core.view.children

fun View.childrenSequence(): Sequence<View> = (this as? ViewGroup)?.children ?: emptySequence()
