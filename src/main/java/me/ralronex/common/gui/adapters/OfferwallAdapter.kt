/*
 * Feeds a list widget with one row per offerwall entry, each showing a name and a progress bar.
 * The list comes from the constructor or setOfferwalls. getView inflates or reuses a row, and
 * setupView fills it from the entry at that position. Data-set observers are not stored, so
 * swapping the list sends the widget no change notice.
 */
package me.ralronex.common.gui.adapters

import android.content.Context
import android.database.DataSetObserver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListAdapter
import android.widget.ProgressBar
import android.widget.TextView

import me.ralronex.common.R
import me.ralronex.common.util.helpers.asColor

class OfferwallAdapter(
    private val context: Context,
    private var offerwalls: List<OfferwallData>
) : ListAdapter {

    /**
     * One row's data: a name, which may be null and is shown as is, and isActive, which picks the
     * row's spinner visibility and text color.
     */
    class OfferwallData(
        var name: String?,
        var isActive: Boolean
    )

    /**
     * This only replaces the reference. The widget sees the new entries the next time it asks for
     * the count or a row.
     */
    fun setOfferwalls(offerwalls: List<OfferwallData>) {
        this.offerwalls = offerwalls
    }

    override fun areAllItemsEnabled() = true

    override fun isEnabled(position: Int) = true

    override fun registerDataSetObserver(observer: DataSetObserver) { }

    override fun unregisterDataSetObserver(observer: DataSetObserver) { }

    override fun getCount() = this.offerwalls.size

    /**
     * Returns the entry's name, not the OfferwallData, so getItem callers get a String or null.
     */
    override fun getItem(position: Int): Any? = offerwalls[position].name

    override fun getItemId(position: Int) = position.toLong()

    override fun hasStableIds() = true

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val offerwallData = offerwalls[position]

        // A recycled row is fully refilled by setupView, so nothing from its previous entry
        // remains.
        return if (convertView != null) {
            setupView(convertView, offerwallData)
            convertView
        } else {
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.offerwall_list_item, parent, false)
            setupView(view, offerwallData)
            view
        }
    }

    private fun setupView(view: View, offerwallData: OfferwallData) {
        // An inactive entry shows the spinner. An active one hides it with GONE, which also frees
        // its space.
        view.findViewById<ProgressBar>(R.id.pb_offerwall)
            .visibility = if (offerwallData.isActive) View.GONE else View.VISIBLE

        view.findViewById<TextView>(R.id.tv_offerwall_name).apply {

            text = offerwallData.name

            val color = if (offerwallData.isActive) R.color.textAlterColor else R.color.backgroundAlterColor
            setTextColor(color.asColor())
        }
    }

    override fun getItemViewType(position: Int) = 0

    override fun getViewTypeCount() = 1

    override fun isEmpty() = offerwalls.isEmpty()

}
