/*
 * Holds the state shared by player components: attach stores the hosting activity and view, and
 * the video id, initialized and playing flags are saved to the instance-state bundle and restored
 * from it. The keys are prefixed with playerName, so two player subclasses keep separate entries
 * in the same bundle. Subclasses supply stop and playerName and use the view lookup helpers, which
 * dereference view with !! and so need attach to have run first.
 */
package me.ralronex.common.gui.components

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes

import me.ralronex.common.gui.base.BaseComponent
import me.ralronex.common.util.toast

abstract class BasePlayerComponent : BaseComponent() {
    protected var activity: Activity? = null
    protected var view: View? = null
    protected var videoId: String? = null
    protected var initialized = false
    protected var playing = false

    abstract fun stop()

    abstract val playerName: String

    protected fun toast(resId: Int) = activity?.toast(resId)

    override fun attach(activity: Activity, view: View, savedInstanceState: Bundle?) {
        this.view = view
        this.activity = activity
        // Restore happens only when a bundle is given; a missing key falls back to null or false.
        savedInstanceState?.let {
            setData(
                savedInstanceState.getString("${this.playerName}VideoId",null),
                savedInstanceState.getBoolean("${this.playerName}Initialized",false),
                savedInstanceState.getBoolean("${this.playerName}Playing",false))
        }
    }

    /**
     * Clears the activity and both flags but keeps view and videoId, so a later attach without a
     * bundle keeps the old videoId.
     */
    override fun detach() {
        activity = null
        initialized = false
        playing = false
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        bundle.putString("${this.playerName}VideoId", videoId)
        bundle.putBoolean("${this.playerName}Initialized", initialized)
        bundle.putBoolean("${this.playerName}Playing", playing)
        super.onSaveInstanceState(bundle)
    }

    fun setData(videoId: String?, initialized: Boolean, playing: Boolean){
        this.videoId = videoId
        this.initialized = initialized
        this.playing = playing
    }

    /**
     * Throws if called before attach, since view is still null then.
     */
    protected fun findViewById(@IdRes id: Int): View = view!!.findViewById<View>(id)

    // In portrait the target view sits further up the hierarchy than in landscape
    protected fun findParentViewById(@IdRes id: Int): View? {
        // With a null activity the two-level landscape path is taken; in either branch, any
        // ancestor that is not a ViewGroup makes the result null.
        return if (activity != null && activity!!.resources != null && activity!!.resources.configuration != null && activity!!.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            view!!.parentVG()?.parentVG()?.parentVG()?.parentVG()?.findViewById(id)
        } else {
            view!!.parentVG()?.parentVG()?.findViewById(id)
        }
    }

    private fun View.parentVG() = parent as? ViewGroup
}
