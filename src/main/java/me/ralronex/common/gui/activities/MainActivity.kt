/*
 * Runs the main screen: a navigation graph whose drawer menu is tied to the NavController. Intents
 * built by the companion can carry a "to_screen" extra, which onCreate copies into the arguments
 * of the first navigation to nav_main_menu. The menu-item getters and drawer methods look their
 * views up on every call, so they work only after setContentView has run.
 */
package me.ralronex.common.gui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController

import com.google.android.material.navigation.NavigationView

import org.jetbrains.anko.childrenSequence

import me.ralronex.common.R
import me.ralronex.common.gui.base.BaseActivity
import me.ralronex.common.gui.util.startLogoutActivity
import me.ralronex.common.gui.util.views.RightDrawerLayout

class MainActivity: BaseActivity() {

    companion object {
        /**
         * NEW_TASK with CLEAR_TASK removes the activities of any existing task, so MainActivity
         * becomes its root. When toScreen is null, no extra is added.
         */
        fun getMainIntent(context: Context, toScreen: String? = null): Intent {
            val intent = Intent(context.applicationContext, MainActivity::class.java)
            toScreen?.let { intent.putExtra("to_screen", it) }
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            return intent
        }

        fun getChestIntent(context: Context): Intent {
            val intent = Intent(context.applicationContext, MainActivity::class.java)
            intent.putExtra("to_screen", "CHEST")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            return intent
        }

        /**
         * Equivalent to getMainIntent(context, "EVENTS").
         */
        fun getPayoutsIntent(context: Context): Intent {
            val intent = Intent(context.applicationContext, MainActivity::class.java)
            intent.putExtra("to_screen", "EVENTS")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            return intent
        }

        fun getCashbackIntent(context: Context): Intent {
            val intent = Intent(context.applicationContext, MainActivity::class.java)
            intent.putExtra("to_screen", "CASHBACK")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_layout)
        val navHost =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController = navHost.navController
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setupWithNavController(navController)
        if (savedInstanceState == null) { //create screen first time

            // A missing extra gives null, and that null is stored as the argument, so the
            // destination receives a null to_screen.
            val screen = intent.getStringExtra("to_screen")
            val args = Bundle()
            args.putString("to_screen", screen)

            navController.navigate(R.id.nav_main_menu, args)
        }

        val header = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        // Tapping the header's first child closes the drawer.
        header.childrenSequence().firstOrNull()?.setOnClickListener { closeDrawer() }
        // The logout click goes to the NavigationView's second child by position, so it depends on
        // the order of its children.
        findViewById<NavigationView>(R.id.nav_view).childrenSequence().toMutableList().getOrNull(1)?.setOnClickListener {
            startLogoutActivity(baseContext)
        }
    }

    /**
     * Items are picked by position in the drawer menu, so reordering the menu resource changes
     * which item each getter returns.
     */
    fun getCashbackMenuItem(): MenuItem {
        return findViewById<NavigationView>(R.id.nav_view).menu.getItem(0)
    }

    fun getPrivacyMenuItem(): MenuItem {
        return findViewById<NavigationView>(R.id.nav_view).menu.getItem(3)
    }

    fun getUserAgreementMenuItem(): MenuItem {
        return findViewById<NavigationView>(R.id.nav_view).menu.getItem(4)
    }

    fun openDrawer() {
        findViewById<RightDrawerLayout>(R.id.drawer_layout).open()
    }

    fun closeDrawer() {
        findViewById<RightDrawerLayout>(R.id.drawer_layout).close()
    }
}
