/*
 * Gives onNothingSelected an empty default, so implementers need to write only onItemSelected.
 */
package me.ralronex.common.gui.fragments.account

import android.widget.AdapterView

interface SimpleSpinnerAdapter : AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {
        // DO NOTHING
    }
}
