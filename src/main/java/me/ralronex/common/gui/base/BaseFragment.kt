package me.ralronex.common.gui.base

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.ralronex.common.R
import me.ralronex.common.config.uifc.IUiFlavorConfigurable
import me.ralronex.common.gui.util.dialogs.checkedShowNoConnectionDialog
import timber.log.Timber

@Suppress("LeakingThis")
/**
 * Basic fragment.
 *
 * Fragments are considered Base if they meet the following conditions:
 * 1. They have exactly one layout file associated with them.
 * 2. The layout is accessed through resources (@layout/...).
 *
 * @property layoutId ID of the layout file resource.
 * @property titleText Title text, null for none.
 */
abstract class BaseFragment protected constructor(
    private val layoutId: Int,
    private val titleText: String?
) : androidx.fragment.app.Fragment() {
    /**
     * Components of this fragment.
     */
    protected val components: MutableList<BaseComponent> = mutableListOf()

    /**
     * User interface flavor configurables associated with this fragment.
     */
    protected val uifcs: MutableList<IUiFlavorConfigurable> = mutableListOf()

    override fun onCreateView(
        inflater: android.view.LayoutInflater, container: android.view.ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initUI runs before components attach, so components can rely on views set up there.
        initUI(view, savedInstanceState)
        attachComponents(requireActivity(), view, savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Component state is written before super so it is part of the bundle the framework
        // stores.
        saveComponentsData(outState)
        super.onSaveInstanceState(outState)
    }

    /**
     * Runs the action unless there is no connection, in which case a no connection
     * dialog is shown that allows retrying or leaving the fragment.
     *
     * @param action Action which sends the request.
     */
    fun trySendRequest(action: () -> Unit) {
        // A non-null result means the dialog was shown; its retry calls trySendRequest again, so
        // the action runs only once a connection is present or the user leaves.
        checkedShowNoConnectionDialog(this, { trySendRequest(action) }, { popFragment() })
            ?: run {
                action()
            }
    }

    /**
     * Pops the backstack. If there were no other fragments, than finishes the activity.
     */
    protected fun popFragment() {
        // With no activity the count is 0, which leads to finish on a null activity, a no-op.
        val fragmentsCount = activity?.supportFragmentManager?.backStackEntryCount ?: 0

        // Zero back stack entries means this is the root screen, so the activity is closed instead
        // of popping.
        if (fragmentsCount > 0) {
            activity?.supportFragmentManager?.popBackStack()
        } else {
            activity?.finish()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Components are detached with the view they were attached to; initUI adds them again for
        // the next view, which attaches them again.
        detachComponents()
        components.clear()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (activity as AppCompatActivity).supportActionBar?.let { configureActionBar(it) }

        // UIFCs need the root view; if onActivityCreated runs without a view they are skipped.
        view?.let { applyUifcs(activity as AppCompatActivity, it, savedInstanceState) }
    }

    /**
     * Initializes the fragment UI.
     *
     * @param view Root view of the fragment.
     * @param savedInstanceState Bundle with saved instance state or null if no bundle.
     */
    abstract fun initUI(view: View, savedInstanceState: Bundle?)

    /**
     * Configure the action bar for the activity, associated with this fragment.
     *
     * @param actionBar The action bar.
     */
    open fun configureActionBar(actionBar: ActionBar) {
        // A non-null title shows the bar with an up arrow; null hides the bar and the up arrow.
        titleText?.let {
            actionBar.title = titleText
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setShowHideAnimationEnabled(false)
            actionBar.show()
        } ?: run {
            actionBar.setDisplayHomeAsUpEnabled(false)
            actionBar.setShowHideAnimationEnabled(false)
            actionBar.hide()
        }
    }

    /**
     * Swiftly add a user interface flavor configurable to the list.
     *
     * @param uifc Object to add.
     */
    open fun addUifc(uifc: IUiFlavorConfigurable) {
        uifcs.add(uifc)
    }

    /**
     * Apply all UIFCs on the activity.
     *
     * @param activity Parent activity.
     * @param view Root view of the layout.
     * @param savedInstanceState Saved instance bundle or null if no bundle.
     */
    open fun applyUifcs(activity: Activity, view: View, savedInstanceState: Bundle?) {
        uifcs.forEach { it.applyFlavorUiConfig(activity, view, savedInstanceState) }
    }

    /**
     * Adds all components to activity life cycle.
     *
     * @param activity Parent activity.
     * @param view Root view of the layout.
     * @param savedInstanceState Saved instance bundle or null if no bundle.
     */
    open fun attachComponents(activity: Activity, view: View, savedInstanceState: Bundle?) {
        components.forEach { it.attach(activity, view, savedInstanceState) }
    }

    /**
     * Saves all components data to saves instance bundle.
     *
     * @param outState Saved instance bundle.
     */
    open fun saveComponentsData(outState: Bundle) {
        components.forEach { it.onSaveInstanceState(outState) }
    }

    /**
     * Detaches all components.
     */
    open fun detachComponents() {
        components.forEach { it.detach() }
    }

    /**
     * Builds a bundle with the tag of the screen opened by the given navigation item.
     *
     * @param id ID of the navigation item.
     */
    fun navBundle(id: Int): Bundle {
        val tag: String?

        when (id) {
            R.id.nav_offers -> tag = "OFFERWALLS"
            R.id.nav_cybersport -> tag = "CYBERSPORT"
            R.id.nav_chest -> tag = "CHEST"
            R.id.nav_invite -> tag = "BONUS_CODE"
            R.id.nav_cashback -> tag = "CASHBACK"
            R.id.nav_payouts -> tag = "EVENTS"
            R.id.nav_enter_code -> tag = "ENTER_BONUS_CODE"
            R.id.nav_account -> tag = "ACCOUNT_FRAGMENT"
            // Support, privacy and FAQ items all open the same screen.
            R.id.nav_support,
            R.id.nav_privacy,
            R.id.nav_faq -> tag = "SUPPORT"
            else -> tag = null
        }

        val bundle = Bundle()
        // An id not listed above yields a bundle whose "TAG" entry is null.
        bundle.putString("TAG", tag)

        return bundle
    }

    /**
     * Runs a block in the background and then passes its result to a block on the UI.
     */
    fun <P> doAsyncAndThenUi(
        doOnAsyncBlock: suspend CoroutineScope.() -> P,
        doOnUiBlock: suspend CoroutineScope.(P) -> Unit
    ) = doAsync {
        // The UI block is queued from inside the background coroutine, so it receives the computed
        // value only after doOnAsyncBlock returns; if the background block throws, doOnUi is never
        // called.
        doOnAsyncBlock().also {
            doOnUi { doOnUiBlock(it) }
        }
    }


    /**
     * Runs a block on the IO dispatcher in the view lifecycle scope; if the view
     * is not created yet, waits for it.
     */
    fun <P> doAsync(doOnAsyncBlock: suspend CoroutineScope.() -> P):Unit =
        try {
            coroutineWork(doOnAsyncBlock, viewLifecycleOwner.lifecycleScope, Dispatchers.IO)
        } catch (e: IllegalStateException) {
            // viewLifecycleOwner throws IllegalStateException while no view exists; the block is
            // retried once the view lifecycle owner live data next changes, so work requested
            // before onCreateView is not dropped.
            viewLifecycleOwnerLiveData.observeOnce(this, object : Observer<LifecycleOwner?> {
                // The retry runs on any change, including a null owner after the view is
                // destroyed; that call throws again and re-registers another one-shot observer.
                override fun onChanged(owner: LifecycleOwner?) {
                    doAsync(doOnAsyncBlock)
                }
            })
        } catch (e: Exception) {
            Timber.e(e)
        }

    /**
     * Runs a block on the main dispatcher in the view lifecycle scope once the
     * fragment is resumed; if the view is not created yet, waits for it.
     */
    fun <P> doOnUi(doOnAsyncBlock: suspend CoroutineScope.() -> P) {
        (this.activity as? BaseActivity)?.doOnUi {
            try {
                with(viewLifecycleOwner)
                {
                    // A resumed view runs the block at once; otherwise launchWhenResumed suspends
                    // it until the view lifecycle reaches RESUMED and cancels it if the view is
                    // destroyed first.
                    if (isResumed)
                        coroutineWork(doOnAsyncBlock, lifecycleScope, Dispatchers.Main)
                    else
                        lifecycleScope.launchWhenResumed {
                            coroutineWork(doOnAsyncBlock, lifecycleScope, Dispatchers.Main)
                        }
                }
            } catch (e: IllegalStateException) {
                // Same deferral as in doAsync: the observer is tied to the fragment lifecycle, not
                // the view, because no view lifecycle exists yet.
                viewLifecycleOwnerLiveData.observeOnce(this@BaseFragment, object : Observer<LifecycleOwner?> {
                    override fun onChanged(owner: LifecycleOwner?) {
                        doOnUi(doOnAsyncBlock)
                    }
                })
            } catch (e: Exception) {
                Timber.e(e)
            }


        }
    }


    /**
     * Launches the block in the given scope, switched to the given context.
     */
    private fun <P> coroutineWork(
        doOnAsyncBlock: suspend CoroutineScope.() -> P,
        coroutineScope: CoroutineScope,
        context: CoroutineContext
    ) {
        try {
            coroutineScope.launch {
                // Launched in the given scope, so cancellation follows that scope, while
                // withContext picks the thread the block runs on.
                withContext(context) { doOnAsyncBlock() }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Observes the live data until the first change, then removes the observer.
     */
    private fun <T> LiveData<T>.observeOnce(
        lifecycleOwner: LifecycleOwner,
        observer: Observer<T>
    ) = observe(lifecycleOwner, object : Observer<T> {
        // The wrapper removes itself after the first delivery, so each observeOnce call fires the
        // given observer at most once.
        override fun onChanged(value: T) {
            observer.onChanged(value)
            removeObserver(this)
        }
    })

}
