package me.ralronex.common.gui.activities

import android.os.Bundle

import me.ralronex.common.R
import me.ralronex.common.gui.base.BaseActivity

import timber.log.Timber

/**
 * Routes the start of the app to sign-in, the user agreement and the main screen.
 */
class StartActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        Timber.i("start routing")
    }
}
