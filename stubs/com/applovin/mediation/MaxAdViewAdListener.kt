// Stand-in for AppLovin MAX's ad types (com.applovin.mediation): an ad, an error and the banner's listener.
package com.applovin.mediation

/**
 * A loaded ad; none is ever loaded here.
 */
interface MaxAd

/**
 * Why an ad failed to load or show.
 */
class MaxError(val message: String)

/**
 * Receives a banner's events.
 */
interface MaxAdViewAdListener {
    fun onAdLoaded(maxAd: MaxAd)

    fun onAdClicked(maxAd: MaxAd)

    fun onAdExpanded(maxAd: MaxAd)

    fun onAdCollapsed(maxAd: MaxAd)

    fun onAdDisplayed(maxAd: MaxAd)

    fun onAdHidden(maxAd: MaxAd)

    fun onAdLoadFailed(s: String?, maxError: MaxError?)

    fun onAdDisplayFailed(maxAd: MaxAd?, maxError: MaxError?)
}
