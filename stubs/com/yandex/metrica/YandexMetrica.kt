// Stand-in for AppMetrica (com.yandex.metrica.YandexMetrica): the activation and the activities' resumes and
// pauses are kept in memory and written to the log; nothing is sent.
package com.yandex.metrica

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log

object YandexMetrica {
    private const val TAG = "YandexMetrica"

    /**
     * The configuration of the last activation, or null before any.
     */
    var config: YandexMetricaConfig? = null
        private set

    /**
     * The tracked events, oldest first, such as "resumed MainActivity".
     */
    val events = mutableListOf<String>()

    fun activate(context: Context, config: YandexMetricaConfig) {
        // Only keeps the configuration and logs the key; AppMetrica's activation also starts
        // reporting.
        this.config = config
        Log.i(TAG, "activated with the key ${config.apiKey}")
    }

    /**
     * Tracks every activity's resume and pause from now on.
     */
    fun enableActivityAutoTracking(application: Application) {
        // Records resumes and pauses as text in events; AppMetrica reports them instead of listing
        // them.
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) = track("resumed", activity)

            override fun onActivityPaused(activity: Activity) = track("paused", activity)

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    private fun track(event: String, activity: Activity) {
        val entry = "$event ${activity.javaClass.simpleName}"
        events.add(entry)
        Log.i(TAG, entry)
    }
}
