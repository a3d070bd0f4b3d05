/*
 * Shows the support fragment with the help title, adding it only on first creation so a recreated
 * activity keeps the restored fragment instead of stacking a second one.
 */
package me.ralronex.common.gui.activities

import android.os.Bundle

import me.ralronex.common.R
import me.ralronex.common.gui.base.BaseActivity
import me.ralronex.common.gui.fragments.SupportFragment

class HelpActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.container, SupportFragment(R.string.main_menu_help_title), "SUPPORT")
                commit()
            }
        }
    }
}
