/*
 * Hosts the login flow in a single fragment container and puts an AccountFragment there on first
 * creation only.
 */
package me.ralronex.common.gui.activities

import android.os.Bundle

import androidx.fragment.app.transaction

import me.ralronex.common.R
import me.ralronex.common.gui.base.BaseActivity
import me.ralronex.common.gui.fragments.account.AccountFragment

class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help) //Created fragment container for login fragments
        // On recreation the fragment manager restores the existing fragment, so replacing it again
        // would throw away its state.
        savedInstanceState?: let {
            supportFragmentManager.transaction {
                replace(R.id.container, AccountFragment(), "ACCOUNT_FRAGMENT")
            }
        }
    }

}
