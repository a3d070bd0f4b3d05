/*
 * Returns a lambda that runs action through doOnUi only when invoked.
 */
package me.ralronex.common.util.helpers

import me.ralronex.common.gui.base.BaseFragment

fun BaseFragment.actionOnMainThread(action: () -> Unit): () -> Unit {
    return {
        doOnUi { action() }
    }
}
