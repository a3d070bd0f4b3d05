/*
 * Shows pay systems as cards in a list widget that also has a dropdown. Items are either PsItem
 * entries carrying a PaySystemDto or a SelectPsItem prompt. getView and getDropDownView both go to
 * getCard, each with its own flavor config list and a dropdown flag. The id helpers scan the items
 * in order and match on the pay system id, and the prompt has no id.
 */
package me.ralronex.common.gui.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import me.ralronex.common.R
import me.ralronex.common.config.uifc.IUiFlavorConfigurable
import me.ralronex.common.config.uifc.UIFlavorConfig
import me.ralronex.common.gui.fragments.account.PaySystemAdapterItem
import me.ralronex.common.gui.fragments.account.PsItem
import me.ralronex.common.gui.fragments.account.SelectPsItem
import me.ralronex.common.network.models.profile.PaySystemDto
import me.ralronex.common.util.helpers.asString

class PaysystemListAdapter(val activity: Activity): ArrayAdapter<PaySystemAdapterItem>(activity, R.layout.paysystem_card) {


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCard(
            position, parent,
            UIFlavorConfig.paysystemItemUifc,
            false
        )
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCard(
            position, parent,
            UIFlavorConfig.paysystemDropdownUifc,
            true
        )
    }

    /**
     * Entries that are not PsItem, such as the prompt, get -1 as their id.
     */
    override fun getItemId(position: Int): Long {
        return (getItem(position) as? PsItem)?.paySystem?.id ?: -1L
    }

    /**
     * A linear scan that returns the first PsItem whose pay system id matches, or null if none
     * does. findPositionById does the same but returns the index, or -1.
     */
    fun findItemById(id: Long): PaySystemDto? {
        for (i in 0 until count) {
            val psItem = getItem(i)
            (psItem as? PsItem)?.paySystem?.let { paySystem ->
                if (paySystem.id == id) return paySystem
            }
        }
        return null
    }

    fun findPositionById(id: Long): Int {
        for (i in 0 until count) {
            val psItem = getItem(i)
            (psItem as? PsItem)?.paySystem?.let { paySystem ->
                if (paySystem.id == id) return i
            }
        }
        return -1
    }

    /**
     * convertView is never passed in, so each call inflates a fresh card.
     */
    private fun getCard(
        position: Int, parent: ViewGroup, uifcs: List<IUiFlavorConfigurable>?, isDropDown: Boolean
    ): View {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater
        val view = inflater
            .inflate(R.layout.paysystem_card, parent, false)
        if (isDropDown) view.setBackgroundResource(R.color.backgroundMainColor)
        val paySystemName = view.findViewById<TextView>(R.id.paysystemName)
        val paySystemValue = view.findViewById<TextView>(R.id.paysystemValue)

        if (uifcs != null) {
            for(uifc in uifcs) {
                // Only the non-dropdown card passes the parent to each config before applying it.
                if (!isDropDown) uifc.putAdditionalParams(listOf(parent))
                uifc.applyFlavorUiConfig(activity, view, null)
            }
        }

        getItem(position)?.let {
            when (it) {
                is PsItem -> {
                    val ps = it.paySystem
                    val txt = ps.title!!
                    // Moves a bracketed part onto a second line, so "Card (USD)" becomes "Card"
                    // above "(USD)". A null title throws here through !!.
                    paySystemName.text = txt.replace(" (", "\n(")
                    // %.0f rounds to a whole number in the default locale, so 99.6 becomes "100".
                    val amount = String.format("%.0f", ps.minPaymentSumInCurrency)
                    paySystemValue.text = amount
                }
                is SelectPsItem -> {
                    if (isDropDown) {
                        // The prompt entry takes no space in the dropdown list
                        return TextView(context).apply {
                            height = 0
                            visibility = View.GONE
                        }
                    }
                    val defStr = "Select server"
                    // The prompt is looked up by name at run time. getIdentifier returns 0 when no
                    // such string exists, and then the default text is used.
                    val resId = activity.resources.getIdentifier("ps_prompt", "string", activity.packageName)
                    paySystemName.text = if (resId == 0) defStr else resId.asString()
                    paySystemValue.text = ""
                }
            }
        }
        return view
    }
}
