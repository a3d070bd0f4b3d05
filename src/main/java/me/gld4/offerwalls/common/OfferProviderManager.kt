/*
 * Keeps one controller per offer provider and routes credentials, lifecycle events and
 * availability queries to them. updateCredentials disables every controller, then re-enables and
 * initialises those named in the credential map. It either hands them the shared callback list
 * directly or, in full-init mode, a wrapper that waits until every named controller has settled
 * before reporting all of them together. Queries choose controllers by their disabled, initialised
 * and availability flags, walking the map in registration order. The callback list is locked on
 * itself wherever the manager iterates or changes it, and one instance is created lazily through
 * getInstance.
 */
package me.gld4.offerwalls.common

import android.app.Activity

import com.tapjoy.TJPlacementManager
import com.tapjoy.TapjoyConnectCore

import java.util.ArrayList
import java.util.LinkedHashMap

import me.gld4.offerwalls.ModuleInitObject
import me.gld4.offerwalls.common.base.OfferProviderBaseController
import me.gld4.offerwalls.common.base.OfferProviderBaseController.ContentReadyListener
import me.gld4.offerwalls.common.base.OfferProviderBaseController.OfferCallback
import me.gld4.offerwalls.common.controllers.AdGateController
import me.gld4.offerwalls.common.controllers.AdGemController
import me.gld4.offerwalls.common.controllers.AdjoeController
import me.gld4.offerwalls.common.controllers.AyetController
import me.gld4.offerwalls.common.controllers.FyberController
import me.gld4.offerwalls.common.controllers.InbrainController
import me.gld4.offerwalls.common.controllers.MiniGamesController
import me.gld4.offerwalls.common.controllers.TapResearchOffersController
import me.gld4.offerwalls.common.controllers.TapjoyController
import me.gld4.offerwalls.common.controllers.UnityAdsController

class OfferProviderManager {

    /**
     * Insertion order is the search order for getVideoProvider and getAvailableController, so
     * TAPJOY is tried first and INBRAIN last; PLANB has no entry, so looking it up yields null.
     */
    private val offerProviders = LinkedHashMap<OfferProvider, OfferProviderBaseController>()
    private var currentOfferProvider: OfferProviderBaseController? = null
    /**
     * Listeners for init and availability events; every iteration, add and remove here
     * synchronises on this list object.
     */
    private var offerCallbacks: MutableList<OfferCallback?> = ArrayList()

    /**
     * Manager-wide switch set by setOfferProvider(null); when true, getOfferProvider and
     * getVideoProvider return null whatever the controllers report. The getter is exposed to Java
     * as isDisabled.
     */
    @get:JvmName("isDisabled")
    var disabled = false
    /**
     * Read only inside updateCredentials, so setFullInit must be called before that call to affect
     * it.
     */
    private var offerFullInit = false

    /**
     * User id from the previous updateCredentials call; a change forces every enabled controller
     * to initialise again.
     */
    private var userId = ""

    init {
        // Registration order here fixes iteration order for every loop over offerProviders.
        offerProviders[OfferProvider.TAPJOY] = TapjoyController()
        offerProviders[OfferProvider.FYBER] = FyberController()
        offerProviders[OfferProvider.MINI_GAMES] = MiniGamesController()
        offerProviders[OfferProvider.ADJOE] = AdjoeController()
        offerProviders[OfferProvider.ADGEM] = AdGemController()
        offerProviders[OfferProvider.ADGATE] = AdGateController()
        offerProviders[OfferProvider.AYET] = AyetController()
        offerProviders[OfferProvider.TAPRESEARCH] = TapResearchOffersController()
        offerProviders[OfferProvider.UNITYADS] = UnityAdsController()
        offerProviders[OfferProvider.INBRAIN] = InbrainController()

        // Every controller starts uninitialized.
        for (offerProviderBaseController in offerProviders.values) {
            offerProviderBaseController.isInitialized = false
        }
    }

    fun updateCredentials(
        context: Activity,
        credentialMap: Map<String, Map<String, String>>?,
        listener: ContentReadyListener?,
        userId: String,
        userRefCode: String
    ) {
        // A null map leaves every controller's state untouched, including its disabled flag.
        if (credentialMap == null) {
            return
        }

        // Controllers whose name is absent from the map stay disabled after this pass.
        for (offerProviderBaseController in offerProviders.values) {
            offerProviderBaseController.disabled = true
        }

        for (name in credentialMap.keys) {
            // Keys that are not enum constant names resolve to null and are skipped.
            val offerProviderBaseController = getProviderController(name)
            val credentials = credentialMap[name]
            if (offerProviderBaseController != null) {
                // Example: an entry mapped to an empty map disables its controller, and a
                // TapResearch controller with forceDisabled stays disabled even with credentials.
                val disable =
                    (credentials == null || credentials.isEmpty()) ||
                            (offerProviderBaseController is TapResearchOffersController && offerProviderBaseController.forceDisabled)
                offerProviderBaseController.disabled = disable

                // The Ayet controller is identified by the referral code rather than the user id.
                val newUserId = if (offerProviderBaseController is AyetController)
                    userRefCode else
                    userId

                // A disabled controller is never initialised; an enabled one is when it is not yet,
                // when its credentials changed, or when the user did.
                if (!offerProviderBaseController.disabled && (!offerProviderBaseController.isInitialized || offerProviderBaseController.isNewCredentials(
                        credentials
                    ) || this.userId != userId)
                ) {
                    // In full-init mode each controller gets a private wrapper instead of the
                    // shared list, so per-controller init results are held back and broadcast only
                    // once all named controllers have settled.
                    if (offerFullInit) {
                        offerProviderBaseController.init(
                            context, newUserId, credentials, listOf(
                                object : OfferCallback {
                                    override fun onInitDone(
                                        opc: OfferProviderBaseController,
                                        success: Boolean
                                    ) {
                                        // Checked after each controller reports, so the broadcast
                                        // happens on the report that settles the last pending
                                        // controller.
                                        if (checkInitOfAllOffers(credentialMap)) {
                                            onFullInitDone(credentialMap)
                                        }
                                    }

                                    override fun onOfferwallAvailable(
                                        opc: OfferProviderBaseController,
                                        available: Boolean
                                    ) {
                                        // Availability events are forwarded at once to every
                                        // registered callback, unlike init results.
                                        synchronized(offerCallbacks) {
                                            for (callback in offerCallbacks) {
                                                callback?.onOfferwallAvailable(opc, available)
                                            }
                                        }
                                    }

                                    override fun onVideoAvailable(
                                        opc: OfferProviderBaseController,
                                        available: Boolean
                                    ) {
                                        synchronized(offerCallbacks) {
                                            for (callback in offerCallbacks) {
                                                callback?.onVideoAvailable(opc, available)
                                            }
                                        }
                                    }
                                },
                            ), listener
                        )
                    } else {
                        // Passes the manager's own list object rather than a copy.
                        offerProviderBaseController.init(
                            context, newUserId, credentials, offerCallbacks, listener
                        )
                    }
                }
            }
        }

        // Updated only after the loop, so every controller in this pass compares against the
        // previous user id.
        this.userId = userId
    }

    /**
     * Reports each controller named in the map, disabled ones included, with its isInitialized
     * flag as the success value.
     */
    private fun onFullInitDone(credentialMap: Map<String, Map<String, String>>) {
        for (name in credentialMap.keys) {
            val offerProviderBaseController = getProviderController(name)
            if (offerProviderBaseController != null) {
                synchronized(offerCallbacks) {
                    for (callback in offerCallbacks) {
                        callback?.onInitDone(offerProviderBaseController, offerProviderBaseController.isInitialized)
                    }
                }
            }
        }
    }


    /**
     * A controller counts as settled when disabled or when exactly one of failed and isInitialized
     * is true. Example: failed=false and isInitialized=false means still pending, so the result is
     * false; failed=true with isInitialized=false counts as settled. An empty map, or one with
     * only unknown names, returns true.
     */
    private fun checkInitOfAllOffers(credentialMap: Map<String, Map<String, String>>): Boolean {
        var resultCondition = true
        for (name in credentialMap.keys) {
            val offerProviderBaseController = getProviderController(name)
            if (offerProviderBaseController != null) {
                resultCondition = resultCondition and (offerProviderBaseController.disabled || offerProviderBaseController.failed != offerProviderBaseController.isInitialized)
            }
        }
        return resultCondition
    }

    /**
     * valueOf throws IllegalArgumentException for unknown names, which becomes null; a null
     * argument throws NullPointerException at the !!, which is not caught.
     */
    private fun getProviderController(provider: String?): OfferProviderBaseController? {
        return try {
            offerProviders[OfferProvider.valueOf(provider!!)]
        } catch (ex: IllegalArgumentException) {
            null
        }
    }

    fun getProviderController(provider: OfferProvider): OfferProviderBaseController? {
        return try {
            offerProviders[provider]
        } catch (ex: IllegalArgumentException) {
            null
        }
    }

    /**
     * Returns null when no provider is selected, since a null current makes isOfferwallAvailable
     * compare unequal to true.
     */
    fun getOfferProvider(): OfferProviderBaseController? {
        return if (disabled || currentOfferProvider?.disabled == true || currentOfferProvider?.isOfferwallAvailable != true) null else currentOfferProvider
    }

    /**
     * An unknown name leaves disabled false but the current provider null, so getOfferProvider
     * returns null while getVideoProvider still searches.
     */
    fun setOfferProvider(provider: String?) {
        disabled = provider == null
        currentOfferProvider = provider?.let { getProviderController(it) }
    }

    /**
     * Does not check isInitialized; it keeps controllers that are enabled, offerwall-capable and
     * not force-disabled, where force-disabling is checked only for the Inbrain, Adjoe and
     * TapResearch controllers.
     */
    val initedOfferProviders: ArrayList<OfferProviderBaseController> get() {
        val list = ArrayList<OfferProviderBaseController>()
        for (offerProviderBaseController in offerProviders.values) {
            val forceDisabled = (offerProviderBaseController as? InbrainController)?.forceDisabled ==
                    true ||
                    (offerProviderBaseController as? AdjoeController)?.forceDisabled ==
                    true ||
                    (offerProviderBaseController as? TapResearchOffersController)?.forceDisabled ==
                    true

            if (!offerProviderBaseController.disabled && !forceDisabled && offerProviderBaseController.isOfferwallSupported) {
                list.add(offerProviderBaseController)
            }
        }
        return list
    }

    /**
     * Ignores the disabled flags and keeps any initialised controller whose offerwall is currently
     * available.
     */
    fun getAvailableOfferProviders(): ArrayList<OfferProviderBaseController> {
        val list = ArrayList<OfferProviderBaseController>()
        for (offerProviderBaseController in offerProviders.values) {
            if (offerProviderBaseController.isInitialized && offerProviderBaseController.isOfferwallAvailable) {
                list.add(offerProviderBaseController)
            }
        }
        return list
    }

    /**
     * False when no provider is selected.
     */
    fun hasOfferProviderFailed() = currentOfferProvider?.failed ?: false

    /**
     * Returns the first match in registration order. Example: if both the Fyber and Adjoe
     * controllers have video ready, the Fyber controller is returned.
     */
    fun getVideoProvider(): OfferProviderBaseController? {
        if (disabled) return null
        for (offerProviderBaseController in offerProviders.values) {
            if (offerProviderBaseController.isInitialized && !offerProviderBaseController.disabled && offerProviderBaseController.isVideoAvailable) {
                return offerProviderBaseController
            }
        }
        return null
    }

    /**
     * Checks only offerwall availability, ignoring disabled, initialised and the manager switch.
     */
    fun getAvailableController(): OfferProviderBaseController? {
        for (offerProviderBaseController in offerProviders.values) {
            if (offerProviderBaseController.isOfferwallAvailable) {
                return offerProviderBaseController
            }
        }
        return null
    }

    fun addOfferCallback(callback: OfferCallback) {
        synchronized(offerCallbacks) { offerCallbacks.add(callback) }
    }

    fun removeOfferCallback(callback: OfferCallback) {
        // Removes a single matching entry from the list.
        synchronized(offerCallbacks) { offerCallbacks.remove(callback) }
    }

    /**
     * Asks Tapjoy to dismiss only while its full-screen view reports open.
     */
    fun dismissContentShowingTJ() {
        if (TapjoyConnectCore.isFullScreenViewOpen()) {
            TJPlacementManager.dismissContentShowing(true)
        }
    }

    fun setFullInit(withFullInit: Boolean) {
        offerFullInit = withFullInit
    }

    /**
     * Controllers with video already loaded are announced to callbacks immediately, so listeners
     * do not wait for an event that will not come.
     */
    fun prepareVideo(context: Activity) {
        for (offerProviderBaseController in offerProviders.values) {
            if (offerProviderBaseController.isInitialized && !offerProviderBaseController.disabled && offerProviderBaseController.isVideoSupported) {
                if (!offerProviderBaseController.isVideoAvailable) {
                    offerProviderBaseController.prepareVideo(context)
                } else {
                    synchronized(offerCallbacks) {
                        for (callback in offerCallbacks) {
                            callback?.onVideoAvailable(offerProviderBaseController, true)
                        }
                    }
                }
            }
        }
    }

    fun prepareOfferwall(context: Activity) {
        // Only the selected provider is prepared; the null-safe checks let an unset or unsupported
        // provider return quietly.
        if (currentOfferProvider == null || currentOfferProvider?.disabled == true || currentOfferProvider?.isOfferwallSupported == false) {
            return
        }

        // The non-null assertions rely on the guard above having rejected a null current provider.
        if (!currentOfferProvider!!.isOfferwallAvailable) {
            currentOfferProvider!!.prepareOfferwall(context)
        } else {
            // Repeats the availability event for an offerwall that is already loaded.
            synchronized(offerCallbacks) {
                for (callback in offerCallbacks) {
                    callback?.onOfferwallAvailable(currentOfferProvider!!, true)
                }
            }
        }
    }

    fun onStart(context: Activity) {
        for (offerProviderBaseController in offerProviders.values) {
            // Each controller gets its own try so that a throw from one does not skip the rest;
            // the error is discarded. The other lifecycle methods below follow the same pattern.
            try {
                offerProviderBaseController.start(context)
            } catch (ex: Throwable) {
            }
        }
    }

    fun onStop(context: Activity) {
        for (offerProviderBaseController in offerProviders.values) {
            try {
                offerProviderBaseController.stop(context)
            } catch (ex: Throwable) {
            }
        }
    }

    fun onResume(context: Activity) {
        for (offerProviderBaseController in offerProviders.values) {
            try {
                offerProviderBaseController.resume(context)
            } catch (ex: Throwable) {
            }
        }
    }

    fun onPause(context: Activity) {
        for (offerProviderBaseController in offerProviders.values) {
            try {
                offerProviderBaseController.pause(context)
            } catch (ex: Throwable) {
            }
        }
    }

    fun onDestroy() {
        for (offerProviderBaseController in offerProviders.values) {
            try {
                offerProviderBaseController.destroy()
            } catch (ex: Throwable) {
            }
        }
    }

    /**
     * Providers missing from the name map get an empty string, and calling this before
     * ModuleInitObject.init throws because the map is still unset.
     */
    fun initPrettyNames() {
        offerProviders.forEach { (offer, controller) ->
            controller.prettyName = ModuleInitObject.offerwallsNameMap[offer] ?: ""
        }
    }

    companion object {
        val TAG: String = OfferProviderManager::class.java.name
        private var instance: OfferProviderManager? = null
        var unityCallbackRegistered: Boolean = false

        private fun setInstance(instance: OfferProviderManager?) {
            Companion.instance = instance
        }

        /**
         * Creates the manager on the first call and returns that same instance afterwards.
         */
        fun getInstance() = instance ?: OfferProviderManager().also { instance = it }
    }
}
