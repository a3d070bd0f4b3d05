/*
 * Wraps an AlertDialog whose only content is a ListView backed by an OfferwallAdapter. The dialog
 * is built through Builder and filled by setData; the caller shows and dismisses it.
 */
package me.ralronex.common.gui.util

import android.content.Context
import android.widget.ListView

import androidx.appcompat.app.AlertDialog

import me.ralronex.common.gui.adapters.OfferwallAdapter

/**
 * The dialog that lists the offer walls to choose from, one row each.
 */
class OffersDialog private constructor(context: Context, title: String?, canceledOnTouchOutside: Boolean) {
    interface OnItemClickListener {
        fun onClick(which: Int)
    }

    /**
     * Starts empty, so the dialog lists nothing until setData is called.
     */
    private val adapter = OfferwallAdapter(context, listOf())
    private val list = ListView(context).apply { adapter = this@OffersDialog.adapter }
    private val dialog = AlertDialog.Builder(context).setTitle(title).setView(list).create().apply {
        setCanceledOnTouchOutside(canceledOnTouchOutside)
    }

    val isShowing get() = dialog.isShowing

    fun setOnItemClickListener(listener: OnItemClickListener) {
        // The listener receives the row position within the list passed last to setData.
        list.setOnItemClickListener { _, _, position, _ -> listener.onClick(position) }
    }

    fun setData(data: List<OfferwallAdapter.OfferwallData>) {
        adapter.setOfferwalls(data)
        // Attaching the adapter again makes the list rebuild its rows from the new data.
        list.adapter = adapter
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()

    class Builder {
        private var title: String? = null
        // Defaults: no title, and a tap outside the dialog cancels it.
        private var canceledOnTouchOutside = true

        fun setTitle(title: String) = apply { this.title = title }

        fun canceledOnTouchOutside(value: Boolean) = apply { canceledOnTouchOutside = value }

        fun build(context: Context) = OffersDialog(context, title, canceledOnTouchOutside)
    }
}
