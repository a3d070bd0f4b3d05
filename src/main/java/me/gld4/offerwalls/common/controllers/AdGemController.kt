package me.gld4.offerwalls.common.controllers

import android.app.Activity
import android.content.Intent
import com.adgem.android.AdGem
import com.adgem.android.OfferWallCallback
import com.adgem.android.PlayerMetadata
import me.gld4.offerwalls.common.OfferProvider
import me.gld4.offerwalls.common.base.OfferProviderBaseController
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

class AdGemController : OfferProviderBaseController(), OfferWallCallback {
	
	override val offerwallKind = OfferProvider.ADGEM
	private var appId: String? = null
	private var adgem: AdGem? = null
	
	override fun isNewCredentials(credentials: Map<String, String>?): Boolean {
		// Compares against appId, yet init stores the appKey entry into appId, so the two keys
		// must carry the same value for this to ever return false.
		return appId == null || appId != credentials!!["appId"]
	}
	
	@Throws(Throwable::class)
	override fun init(context: Activity, userId: String?, credentials: Map<String, String>?) {
		init(context, userId, credentials!!["appKey"])
	}
	
	override val isOfferwallAvailable: Boolean
		get() = adgem?.isOfferWallReady() ?: false
	
	@Throws(Throwable::class)
	fun init(context: Activity, userId: String?, appId: String?) {
		this.appId = appId
		// SDK setup, metadata and callback registration run only on the first init; later calls
		// only update appId.
		if (adgem == null) {
			// initialize AdGem sdk and set metadata to identify the player
			val gem = AdGem.get()
			// userId must be non-null on first init or the thrown exception turns into a failed
			// init.
			val metadata = PlayerMetadata.Builder().id(userId!!).build()
			gem.setPlayerMetaData(metadata)
			// register to be notified of offer availability and closure
			gem.registerOfferWallCallback(this)
			if (gem.isOfferWallReady()) {
				// Reports an offer wall that was ready before registration, since no state change
				// callback would follow for it.
				notifyOfferwallAvailable(true)
			} else
				isOfferwallLoading = true
			adgem = gem
		}
		// An app id that differs from the bundled config fails the init, as does a parse or lookup
		// exception.
		notifyInitDone(appId == null || isCredentialsMatches(context, appId))
	}
	
	override fun showOfferWall(context: Activity) {
		adgem!!.showOfferWall(context)
	}
	
	// OfferWallCallback interface methods
	override fun onOfferWallStateChanged(newState: Int) {
		// new offer availability state, 6 means available
		if (newState == 6) {
			isOfferwallLoading = false
			notifyOfferwallAvailable(true)
		}
	}
	
	override fun onOfferWallReward(amount: Int) {}
	
	override fun onOfferWallClosed() { // offer wall closed, no offer now available to show
		// Marks loading after close so the next state change to 6 clears it.
		isOfferwallLoading = true
	}
	
	@Throws(IOException::class, XmlPullParserException::class)
	fun isCredentialsMatches(context: Activity, appId: String): Boolean {
		val res = context.resources
		val resId = res.getIdentifier("adgem_config", "xml", context.packageName)
		// The parser is closed on every return and on a throw.
		res.getXml(resId).use { parser ->
			// Only the first start tag is read; its first attribute is parsed as an int, with -1
			// when it is absent or not numeric.
			while (true) {
				val eventType = parser.next()
				if (eventType == XmlPullParser.START_TAG)
					return parser.getAttributeIntValue(0, -1).toString() == appId
				else if (eventType == XmlPullParser.END_DOCUMENT)
					// A file with no start tag counts as a match.
					return true
			}
		}
	}
	
	override fun getOfferWallIntent(context: Activity?): Intent? {
		return null
	}
	
	override val isOfferwallSupported: Boolean
		get() = true
	
	override val isVideoAvailable: Boolean
		get() = false
	
	override val isVideoSupported: Boolean
		get() = false
	
	override fun prepareOfferwall(context: Activity?) {
	}
	
	override fun showVideo(context: Activity?) {
	}
}
