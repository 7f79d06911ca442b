package com.fendalor.fifteen

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.engine.Director
import app.engine.GameView
import app.ui.GameScreen
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk

/**
 * Основное активити, которое запускает игру, в нём размещаются:
 * представление игры, рекламный блок.
 */
class MainActivity : Activity(), MaxAdViewAdListener {
    /**
     * Представление игры.
     */
    private var glView: GameView? = null

    /**
     * В том числе готовность к работе представления игры.
     */
    private var ready = false

    /**
     * Выходит назад, если возврат невозможен.
     */
    override fun onBackPressed() {
        // Back closes the activity only when there is no view or handleBack returns false;
        // otherwise the press is swallowed.
        val handled = glView?.handleBack()
        if (handled == null || handled == false)
            super.onBackPressed()
    }

    /**
     * Сохраняет в себе представление игры и рекламный блок.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_Fifteen)
        super.onCreate(savedInstanceState)
        val gameScreen = GameScreen(this@MainActivity)
        glView = GameView(this@MainActivity, gameScreen)
        // Lifecycle callbacks touch Director and glView only once this flag is set.
        ready = true
        val layout = RelativeLayout(this@MainActivity)
        // -1 is MATCH_PARENT for both width and height.
        layout.layoutParams = ViewGroup.LayoutParams(-1, -1)
        layout.addView(glView)
        // The mediation provider and mute setting are applied before initializeSdk.
        AppLovinSdk.getInstance(this@MainActivity).mediationProvider = "max"
        AppLovinSdk.getInstance(this@MainActivity).settings.setMuted(true)
        AppLovinSdk.getInstance(this@MainActivity).initializeSdk()
        val adView = MaxAdView("YOUR_AD_UNIT_ID", this@MainActivity)
        adView.setListener(this)
        val heightPx = resources.getDimensionPixelSize(R.dimen.banner_height)
        val params: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(-1, heightPx)
        // The banner spans full width at a fixed height and, added after the game view, overlaps
        // its bottom edge.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        adView.layoutParams = params
        layout.addView(adView)
        adView.loadAd()
        this@MainActivity.setContentView(layout)
    }

    /**
     * Уведомляет игру об уничтожении активити.
     */
    override fun onDestroy() {
        super.onDestroy()
        Director.instance.onApplicationDestroy()
    }

    /**
     * Приостанавливает игру, если она идёт.
     */
    override fun onPause() {
        super.onPause()
        // Pause suspends Director before the view; resume restores them in reverse order.
        if (ready) {
            Director.instance.onApplicationSuspend()
            glView?.onPause()
        }
    }

    /**
     * Возобновляет игру.
     */
    override fun onResume() {
        super.onResume()
        if (ready) {
            glView?.onResume()
            Director.instance.onApplicationResume()
        }
    }

    /**
     * Ad events are ignored; a failed load simply leaves the banner empty.
     */
    override fun onAdLoaded(maxAd: MaxAd) {}

    override fun onAdClicked(maxAd: MaxAd) {}

    override fun onAdExpanded(maxAd: MaxAd) {}

    override fun onAdCollapsed(maxAd: MaxAd) {}

    override fun onAdLoadFailed(s: String?, maxError: MaxError?) {}

    override fun onAdDisplayFailed(maxAd: MaxAd?, maxError: MaxError?) {}

    override fun onAdDisplayed(maxAd: MaxAd) {}

    override fun onAdHidden(maxAd: MaxAd) {}
}
