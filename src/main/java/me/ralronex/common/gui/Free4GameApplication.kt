package me.ralronex.common.gui

import android.app.Application
import android.content.Context

import androidx.lifecycle.ProcessLifecycleInitializer
import androidx.startup.AppInitializer

import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso

import me.ralronex.common.util.IxriTecUtil
import me.ralronex.common.util.LogInFileTree
import me.ralronex.common.util.helpers.analytics

import timber.log.Timber

/**
 * The shared application: keeps the instance for the app-wide context, plants the file log, and
 * sets up analytics and the offer-wall module.
 */
open class Free4GameApplication : Application() {
    companion object {
        private var instance: Free4GameApplication? = null

        @get:JvmName("appContext")
        val context: Context
            get() = instance!!.applicationContext

        @JvmStatic
        fun getContext(): Context = context

        @JvmStatic
        fun getInstance(): Free4GameApplication? = instance
    }

    override fun onCreate() {
        super.onCreate()
        // Set first, so the context getter works for everything started below.
        instance = this
        Timber.plant(LogInFileTree())
        analytics = FirebaseAnalytics.getInstance(this)
        // What the libraries' own start-up providers would set up; Picasso's instance is kept for
        // the process, so a later application object keeps it.
        runCatching { Picasso.setSingletonInstance(Picasso.Builder(this).build()) }
        AppInitializer.getInstance(this).initializeComponent(ProcessLifecycleInitializer::class.java)
        IxriTecUtil.init(this)
    }
}
