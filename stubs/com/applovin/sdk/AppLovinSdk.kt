// Stand-in for the AppLovin SDK's entry point (com.applovin.sdk): there is no ad service here, so it
// only keeps what it is told.
package com.applovin.sdk

import android.content.Context

/**
 * The one SDK instance of the app: its mediation provider, its settings and whether it was initialised.
 */
class AppLovinSdk private constructor() {
    var mediationProvider: String? = null

    val settings = AppLovinSdkSettings()

    var isInitialized = false
        private set

    fun initializeSdk() {
        // Initialisation completes at once here; AppLovin's SDK finishes it in the background.
        isInitialized = true
    }

    companion object {
        private var instance: AppLovinSdk? = null

        fun getInstance(context: Context): AppLovinSdk = instance ?: AppLovinSdk().also { instance = it }
    }
}

/**
 * The SDK's settings; only muting is kept.
 */
class AppLovinSdkSettings {
    private var muted = false

    fun setMuted(muted: Boolean) {
        this.muted = muted
    }

    fun isMuted(): Boolean = muted
}
