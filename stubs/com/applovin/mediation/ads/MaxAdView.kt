// Stand-in for AppLovin MAX's banner view (com.applovin.mediation.ads.MaxAdView): no ad can come here, so
// every load fails and the view stays empty.
package com.applovin.mediation.ads

import android.content.Context
import android.view.View
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError

/**
 * A banner for the ad unit [adUnitId]; it draws nothing.
 */
class MaxAdView(val adUnitId: String, context: Context) : View(context) {
    private var listener: MaxAdViewAdListener? = null

    /**
     * The error of the last failed load, or null before any load.
     */
    var lastError: MaxError? = null
        private set

    fun setListener(listener: MaxAdViewAdListener) {
        this.listener = listener
    }

    /**
     * Asks for an ad; none comes, so the listener hears of a failed load at once.
     */
    fun loadAd() {
        val error = MaxError("No ad service")
        lastError = error
        // In this stub every load fails at once on the calling thread; AppLovin's banner loads
        // over the network.
        listener?.onAdLoadFailed(adUnitId, error)
    }
}
