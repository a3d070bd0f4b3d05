/*
 * Exposes the Fyber offer wall through OfferProviderBaseController; video is not supported. init
 * records the app id, starts the Fyber SDK with the user id, applies the GDPR consent from
 * ModuleInitObject and creates a requester that reports back to this object, then reports init as
 * done at once. prepareOfferwall asks that requester for a wall and marks loading. The answer
 * arrives in one of the three RequestCallback methods, which clear loading and either keep the
 * returned intent or drop it. showOfferWall launches the kept intent, and availability is simply
 * whether one is held.
 */
package me.gld4.offerwalls.common.controllers

import android.app.Activity
import android.content.Intent

import com.fyber.Fyber
import com.fyber.ads.AdFormat
import com.fyber.requesters.OfferWallRequester
import com.fyber.requesters.RequestCallback
import com.fyber.requesters.RequestError
import com.fyber.user.User
import com.fyber.utils.FyberLogger

import me.gld4.offerwalls.ModuleInitObject
import me.gld4.offerwalls.common.OfferProvider
import me.gld4.offerwalls.common.base.OfferProviderBaseController

/**
 * Fyber controller class
 */
internal class FyberController : OfferProviderBaseController(), RequestCallback {
    override val offerwallKind = OfferProvider.FYBER
    private var offerWallIntent: Intent? = null
    private var offerWallRequester: OfferWallRequester? = null
    private var appId: String? = null

    override fun isNewCredentials(credentials: Map<String, String>?): Boolean {
        // True when no app id is stored yet; otherwise compares the map's "appId" with the stored
        // one, so a stored "a" against a new "b" gives true. Once an id is stored, credentials
        // must be non-null.
        return appId?.let { credentials!!["appId"] != it } ?: true
    }

    override fun init(context: Activity, userId: String?, credentials: Map<String, String>?) {
        // credentials must be non-null; a missing "appId" key passes null on, which then fails at
        // Fyber.with below.
        init(context, userId, credentials!!["appId"])
    }

    override val isOfferwallAvailable: Boolean
        get() = offerWallIntent != null

    fun init(context: Activity, userId: String?, appId: String?) {
        this.appId = appId
        // A wall of the app set up before is not offered for this one.
        offerWallIntent = null
        FyberLogger.enableLogging(true)
        Fyber.with(appId!!, context).withUserId(userId).start()
        User.setGdprConsent(ModuleInitObject.getGdpr(), context)
        offerWallRequester = OfferWallRequester.create(this)
        // Init counts as successful before any wall is requested; availability is only known after
        // prepareOfferwall and onAdAvailable.
        notifyInitDone(true)
    }

    override fun getOfferWallIntent(context: Activity?): Intent? {
        return offerWallIntent
    }

    override val isOfferwallSupported: Boolean = true

    override val isVideoSupported: Boolean = false
    override val isVideoAvailable: Boolean = false

    override fun showVideo(context: Activity?) {

    }

    override fun prepareOfferwall(context: Activity?) {
        // The requester exists only after init, so calling this first throws on the non-null
        // assertion.
        offerWallRequester!!.request(context)
        setOfferwallLoading(true)
    }

    override fun showOfferWall(context: Activity) {
        offerWallIntent?.let {
            context.startActivity(it)
        }
    }

    /**
     * The intent from the request is kept and replayed by showOfferWall; it stays until a later
     * failed request, or an init, clears it.
     */
    override fun onAdAvailable(intent: Intent) {
        offerWallIntent = intent
        setOfferwallLoading(false)
        notifyOfferwallAvailable(true)
        if (contentReadyListener != null) {
            contentReadyListener!!.onContentReady(this)
        }
    }

    /**
     * Dropping the intent turns isOfferwallAvailable false and makes showOfferWall do nothing.
     */
    public override fun onAdNotAvailable(adFormat: AdFormat) {
        setOfferwallLoading(false)
        offerWallIntent = null
    }

    /**
     * A request error is handled like no ad: loading ends and any held wall is dropped.
     */
    public override fun onRequestError(requestError: RequestError) {
        setOfferwallLoading(false)
        offerWallIntent = null
    }
}
