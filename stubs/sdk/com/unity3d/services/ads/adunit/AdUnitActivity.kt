// STAND-IN for Unity Ads 3.x (not served): the screen that plays a video ad. The "video" is a plain
// panel that runs for VIDEO_MS; closing it earlier skips it.
package com.unity3d.services.ads.adunit

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.unity3d.ads.UnityAds

class AdUnitActivity : Activity() {
    private val handler = Handler(Looper.getMainLooper())
    private var placement = ""
    private var finished = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        placement = intent.getStringExtra(PLACEMENT).orEmpty()
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(Color.BLACK)
            addView(TextView(context).apply {
                text = "Video ad"
                setTextColor(Color.WHITE)
            })
            addView(Button(context).apply {
                id = CLOSE_ID
                text = "Close"
                setOnClickListener { finish(UnityAds.FinishState.SKIPPED) }
            })
        })
        UnityAds.started(placement)
        handler.postDelayed({ finish(UnityAds.FinishState.COMPLETED) }, VIDEO_MS)
    }

    private fun finish(state: UnityAds.FinishState) {
        if (finished) return
        finished = true
        handler.removeCallbacksAndMessages(null)
        UnityAds.finished(placement, state)
        finish()
    }

    override fun onDestroy() {
        finish(UnityAds.FinishState.SKIPPED)
        super.onDestroy()
    }

    companion object {
        const val PLACEMENT = "placement"
        const val CLOSE_ID = 0x0a0a0001
        const val VIDEO_MS = 5_000L
    }
}
