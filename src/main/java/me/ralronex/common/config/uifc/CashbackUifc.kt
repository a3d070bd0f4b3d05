/*
 * Adjusts the cashback screen by hiding the radial gradient image in the given view and, when the
 * activity's first fragment is a CashbackFragment, setting that fragment's currency text to
 * buttonCurrencyTextStr.
 */
package me.ralronex.common.config.uifc

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import me.ralronex.common.R
import me.ralronex.common.gui.fragments.CashbackFragment
import me.ralronex.common.util.buttonCurrencyTextStr
import me.ralronex.common.util.helpers.hide

class CashbackUifc : IUiFlavorConfigurable {

    override fun applyFlavorUiConfig(
        activity: Activity, view: View, savedInstanceState: Bundle?
    ) {
        // Indexing fragments[0] needs the support fragment manager to hold at least one fragment,
        // or it throws. A non-AppCompat activity or a different fragment type is skipped by the
        // safe casts.
        view.findViewById<ImageView>(R.id.radial_gradient_view).hide()
        (activity as? AppCompatActivity)?.let { appCompatActivity ->
            (appCompatActivity.supportFragmentManager.fragments[0] as? CashbackFragment)?.apply {
                currencyText = buttonCurrencyTextStr
            }
        }
    }
}
