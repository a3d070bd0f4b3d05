// STAND-IN for the TapResearch SDK (not served): configured with an API key, a placement becomes
// ready with a survey wall that shows as its own ACTION_VIEW intent.
package com.tapr.sdk

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper

interface PlacementListener {
    fun onPlacementReady(placement: TRPlacement?)
}

interface SurveyListener

class TRPlacement internal constructor(private val context: Context, val placementIdentifier: String, private val userId: String?) {
    /** 4 would mean the placement is not available for this user; -1 an error. */
    val placementCode = 0
    /**
     * Fixed here; in the SDK, whether the wall is available depends on the user and the service.
     */
    val isSurveyWallAvailable = true

    fun showSurveyWall(listener: SurveyListener?) {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://tapresearch.offerwall.example/$placementIdentifier?user=$userId"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}

class TapResearch private constructor(private val context: Context) {
    private var userId: String? = null

    fun setUniqueUserIdentifier(userId: String) {
        this.userId = userId
    }

    fun initPlacement(placementId: String, listener: PlacementListener) {
        Handler(Looper.getMainLooper()).post { listener.onPlacementReady(TRPlacement(context, placementId, userId)) }
    }

    companion object {
        private var instance: TapResearch? = null

        @JvmStatic
        fun configure(apiKey: String?, context: Context) {
            if (!apiKey.isNullOrEmpty()) instance = TapResearch(context.applicationContext)
        }

        @JvmStatic
        fun getInstance() = instance!!
    }
}
