/*
 * Launches the app through Device and checks how it uses three outside services: the review
 * prompt, driven by the "rate" counter in preferences that each win screen moves on; the banner,
 * whose failed load must leave it empty under the game view; and the metrics, whose configuration
 * and list of tracked activity events the test reads. settleOn polls the scene until the named one
 * is shown and no longer busy, so taps at fixed points land on settled screens.
 */
package com.fendalor.fifteen

import android.content.Context
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.engine.GameView
import app.ui.GameProgress
import com.applovin.mediation.ads.MaxAdView
import com.yandex.metrica.YandexMetrica
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The outside services the app talks to: the review prompt on the win screen, the ad banner
 * and the metrics.
 */
@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    private lateinit var device: Device

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The same preferences file the app writes its counters into.
     */
    private val prefs get() = app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE)

    @After
    fun tearDown() = device.close()

    /** A 4×4 board one move from solved: tile 15 (at 945, 1362) beside the empty cell. */
    private fun almostSolved() = mutableListOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 0, 15)

    /** Lets the game run until [menu] is on screen and its slide-in has ended (at most 10 s). */
    private fun settleOn(menu: String) {
        // Polls at most 100 times, 100 ms apart; it returns quietly when time runs out, so the
        // caller's own assert reports the failure.
        repeat(100) {
            if (device.currentMenu.javaClass.simpleName == menu && Device.field(device.screen, "busy") == false) return
            device.idle(100)
        }
    }

    @Test
    fun winScreensCountTowardReviewAndAskOnceCounterReachesFive() {
        // A near-win with 3 s already played.
        prefs.edit().putString("save4", "{\"game\":${almostSolved()},\"time\":3}").commit()
        device = Device().launch()
        device.tap(705f, 292f) // Play
        settleOn("GameBoard")
        // A fresh install starts the counter at 2; each win screen adds one until it holds 5, the next
        // one asks the review service and, once the review flow completes, sets -500, which no later
        // win screen changes.
        for (expected in listOf(3, 4, 5, -500, -500)) {
            // Tile 15 sits beside the empty cell, so this tap wins.
            device.tap(945f, 1362f)
            settleOn("LevelCompleteScreen")
            assertEquals("LevelCompleteScreen", device.currentMenu.javaClass.simpleName)
            assertEquals(expected, prefs.getInt("rate", 0))
            // Puts the near-win back before New game, so each round is one move from solved again.
            GameProgress.save4 = mapOf("game" to almostSolved(), "time" to 3)
            device.tap(540f, 1542f) // New game
            settleOn("GameBoard")
            assertEquals(almostSolved(), device.board)
        }
    }

    @Test
    fun bannerAsksForAnAdAndStaysEmptyWhileMetricsTrackTheActivity() {
        // The event list outlives each launch, so only events after this count are checked.
        val tracked = YandexMetrica.events.size
        device = Device().launch()
        val layout = device.controller.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        val banner = layout.getChildAt(1) as MaxAdView
        // The load failed and the activity, its listener, left the banner where it was, empty, under
        // the game view.
        assertNotNull(banner.lastError)
        assertEquals(2, layout.childCount)
        assertTrue(layout.getChildAt(0) is GameView)
        assertEquals(RelativeLayout.TRUE, (banner.layoutParams as RelativeLayout.LayoutParams).rules[RelativeLayout.ALIGN_PARENT_BOTTOM])
        assertFalse(device.controller.get().isFinishing)
        // GameApplication activated the metrics with its key and turned on activity tracking.
        assertEquals("YOUR_APPMETRICA_API_KEY", YandexMetrica.config!!.apiKey)
        device.pause()
        // Exactly this activity's resume at launch and its pause, in that order.
        assertEquals(listOf("resumed MainActivity", "paused MainActivity"), YandexMetrica.events.drop(tracked))
        // Resumed again before tearDown closes the device.
        device.resume()
    }
}
