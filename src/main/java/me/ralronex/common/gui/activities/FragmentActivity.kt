/*
 * Shows one screen picked by the "TAG" intent extra, building it from a table of fragment
 * factories and placing it in the container only when the activity is first created. onCreate
 * reads the tag and an optional pay system into a field, which the BLACKMARKET factory reads when
 * it is invoked, then merges every intent extra into the new fragment's arguments. A flip progress
 * dialog is built in onCreate and is shown or dismissed through doOnUi by the two public methods.
 */
package me.ralronex.common.gui.activities

import android.os.Bundle

import com.taishi.flipprogressdialog.FlipProgressDialog

import me.ralronex.common.R
import me.ralronex.common.config.uifc.faq.HelpFaqUifc
import me.ralronex.common.gui.base.BaseActivity
import me.ralronex.common.gui.base.BaseFragment
import me.ralronex.common.gui.fragments.BlackmarketFragment
import me.ralronex.common.gui.fragments.BonusCodeFragment
import me.ralronex.common.gui.fragments.CashbackFragment
import me.ralronex.common.gui.fragments.ChestFragment
import me.ralronex.common.gui.fragments.CybersportFragment
import me.ralronex.common.gui.fragments.EnterCodeFragment
import me.ralronex.common.gui.fragments.EventsFragment
import me.ralronex.common.gui.fragments.OfferwallsFragment
import me.ralronex.common.gui.fragments.SupportFragment
import me.ralronex.common.gui.fragments.UserTermsFragment
import me.ralronex.common.gui.fragments.account.AccountFragment
import me.ralronex.common.network.models.profile.PaySystemDto
import me.ralronex.common.util.withArgs

class FragmentActivity : BaseActivity() {
    /**
     * Lambdas build each fragment only when its tag matches, and BLACKMARKET's lambda reads ps at
     * call time, so ps must be set before invoke. A missing or unknown tag adds no fragment,
     * leaving the empty layout.
     */
    private val fragmentsTags: Map<String, () -> BaseFragment> = hashMapOf(
        "ACCOUNT_FRAGMENT" to { AccountFragment() },
        "EVENTS" to { EventsFragment() },
        "CHEST" to { ChestFragment() },
        "BONUS_CODE" to { BonusCodeFragment() },
        "CYBERSPORT" to { CybersportFragment.create() },
        "CASHBACK" to { CashbackFragment.create() },
        "SUPPORT" to { SupportFragment(R.string.main_menu_help_title) },
        "FAQ" to { SupportFragment(R.string.support_faq_title).apply { addUifc(HelpFaqUifc()) } },
        "PRIVACY" to { UserTermsFragment() withArgs ("IS_PRIVACY" to true) },
        "USER_AGREEMENT" to { UserTermsFragment() withArgs ("IS_PRIVACY" to false) },
        "OFFERWALLS" to { OfferwallsFragment.create() },
        "ENTER_BONUS_CODE" to { EnterCodeFragment() },
        "BLACKMARKET" to { BlackmarketFragment.create(ps) },
    )

    /**
     * Filled from the PAY_SYSTEM extra and left null when that extra is absent.
     */
    private var ps: PaySystemDto? = null

    private var loadingDialog: FlipProgressDialog? = null

    fun showLoadingDialog() {
        doOnUi {
            // A null dialog gives null, not false, so nothing is shown before initLoadingDialog
            // runs, and a dialog already added is not shown twice.
            if (loadingDialog?.isAdded == false) {
                loadingDialog?.show(fragmentManager, "")
            }
        }
    }

    fun dismissLoadingDialog() {
        doOnUi { loadingDialog?.dismiss() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment)
        initLoadingDialog()
        val tag = intent.extras?.getString("TAG")
        ps = intent.extras?.getParcelable("PAY_SYSTEM")
        intent.extras?.remove("TAG")
        // A pay-system screen cannot be opened without its PaySystemDto
        if (ps == null && tag == "BLACKMARKET") return
        // A linear scan over the pairs that matches the map key, and a null tag matches no entry.
        fragmentsTags.toList().firstOrNull { it.first == tag }?.let {
            // After recreation the fragment manager restores the existing fragment, so replacing
            // it again would build a second one.
            if (savedInstanceState == null) {
                supportFragmentManager.beginTransaction().apply {
                    // The fragment gets all intent extras as its arguments, including PAY_SYSTEM,
                    // added to the arguments the factory set (IS_PRIVACY through withArgs).
                    val fragment = it.second.invoke().apply {
                        arguments = (arguments ?: Bundle()).apply { intent.extras?.let { extras -> putAll(extras) } }
                    }
                    // The fragment's tag is its map key, such as "CHEST".
                    replace(R.id.container, fragment, it.first)
                    commit()
                }
            }
        }
    }

    private fun initLoadingDialog() {
        val imageList = listOf(
            R.drawable.ic_base_loading_dialog,
            R.drawable.ic_base_loading_dialog_full
        )
        // Flips between the two drawables from 0 to 180 degrees around the Y axis every 600 ms,
        // and since back and outside touches cannot cancel it, only dismissLoadingDialog closes
        // it.
        loadingDialog = FlipProgressDialog().apply {
            setImageList(imageList)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setDimAmount(0.5f)
            setBorderStroke(0)
            setCornerRadius(16)
            setImageSize(200)
            setImageMargin(10)
            setOrientation("rotationY")
            setDuration(600)
            setStartAngle(0.0f)
            setEndAngle(180.0f)
            setMinAlpha(0.0f)
            setMaxAlpha(1.0f)
        }
    }
}
