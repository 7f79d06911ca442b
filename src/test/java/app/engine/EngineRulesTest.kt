/*
 * Runs under Robolectric so that android.graphics.Rect loads on the JVM. Director is one shared
 * object, so it is reset after every test. Touches reach its private dispatchTouch by reflection
 * and are given in pixels, which the director divides by the stage's scale before hit testing.
 */
package app.engine

import android.graphics.Rect
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The engine rules the screens rest on: transitions and their easing, timers, listeners, edges and
 * cached bitmaps, the director's touch capture, the viewport's scale and the state button.
 */
@RunWith(RobolectricTestRunner::class)
class EngineRulesTest {
    @After
    fun reset() {
        Director.onApplicationDestroy()
    }

    /**
     * A w×h box at (x, y), 10×10 at the origin by default, used as the hit target or the moving
     * object.
     */
    private fun box(x: Float = 0f, y: Float = 0f, w: Float = 10f, h: Float = 10f) =
        DisplayObject().apply { this.x = x; this.y = y; width = w; height = h }

    @Test
    fun transitionWaitsItsDelayThenEasesAndEndsOnTheExactTargets() {
        val o = box()
        val t = Transition(o, 100L, 20L, targetX = 100f, targetAlpha = 0f)
        // update returns true while running: 16 of the 20 delay ticks pass, 4 remain, and nothing
        // moves.
        assertTrue(t.update(16f))
        assertEquals(0f, o.x)
        // The delay ends inside this frame: its 12 extra ticks carry into the run.
        assertTrue(t.update(16f))
        assertEquals(0f, o.x)
        assertTrue(t.update(13f))
        // 12 carried plus 13 gives 25 of 100 ticks; as with LINEAR, x becomes 100 × 0.25 = 25 and
        // alpha becomes 1 − 0.25 = 0.75.
        assertEquals(25f, o.x, 0.001f)
        assertEquals(0.75f, o.alpha, 0.001f)
        // update returns false once the run is over, and the last frame sets x and alpha to the
        // targets exactly.
        assertFalse(t.update(75f))
        assertEquals(100f, o.x)
        assertEquals(0f, o.alpha)

        // The short form moves y and fades alpha.
        val p = box(y = 10f)
        assertFalse(Transition(p, 300, yFinish = 50f, aFinish = 0.5f).update(300f))
        assertEquals(50f, p.y)
        assertEquals(0.5f, p.alpha)

        // Each curve at a quarter and three quarters of the way from 0 to 100.
        val expected = mapOf(
            Easing.LINEAR to (25f to 75f), Easing.IN_QUAD to (6.25f to 56.25f), Easing.OUT_QUAD to (43.75f to 93.75f),
            Easing.IN_OUT_QUAD to (12.5f to 87.5f), Easing.OUT_IN_QUAD to (37.5f to 62.5f),
            Easing.IN_CUBIC to (1.5625f to 42.1875f), Easing.OUT_CUBIC to (57.8125f to 98.4375f),
            Easing.IN_OUT_CUBIC to (6.25f to 93.75f), Easing.OUT_IN_CUBIC to (43.75f to 56.25f))
        for ((easing, values) in expected) {
            // One update of 25 or 75 ticks puts each curve at t = 0.25 or 0.75; for example
            // IN_QUAD gives 0.25² × 100 = 6.25, and OUT_CUBIC gives (1 − 0.75³) × 100 = 57.8125.
            val quarter = box().also { Transition(it, 100L, targetX = 100f, easing = easing).update(25f) }
            val threeQuarters = box().also { Transition(it, 100L, targetX = 100f, easing = easing).update(75f) }
            assertEquals("$easing", values.first, quarter.x, 0.001f)
            assertEquals("$easing", values.second, threeQuarters.x, 0.001f)
        }
    }

    @Test
    fun finishedTransitionsLeaveTheManagerBeforeTheirCallbackWhichMayChainAnother() {
        val manager = TransitionManager()
        val a = box()
        val b = box()
        val done = mutableListOf<DisplayObject>()
        // a's callback adds b from inside the manager's own update, so a must already be gone from
        // the manager's list when the callback runs.
        manager.add(Transition(a, 10L, targetX = 5f, onComplete = {
            done += it
            manager.add(Transition(b, 10L, targetX = 5f, onComplete = { done += it }))
        }))
        manager.update(16f)
        assertEquals(listOf(a), done)
        assertEquals(5f, a.x)
        assertEquals(0f, b.x)
        manager.update(16f)
        manager.update(16f)
        assertEquals(listOf(a, b), done)
        assertEquals(5f, b.x)
    }

    @Test
    fun timersFireOncePerTickCarryTheExcessAndStopAfterTheirRepeats() {
        val manager = TimerManager()
        var twice = 0
        manager.addTimer(10f, { twice++ }, 2)
        manager.update(25f)
        // 25 ticks cross 10 twice, yet the timer fires only once; the 15 left over are kept.
        assertEquals(1, twice)
        manager.update(1f)
        // The kept 15 plus 1 reach 10 again, so the second and last repeat fires; after that, 100
        // more ticks fire nothing.
        assertEquals(2, twice)
        manager.update(100f)
        assertEquals(2, twice)

        var forever = 0
        // A repeat count of 0 means no limit; addTimer returns the Timer so it can be removed
        // later.
        val timer = manager.addTimer(10f, { forever++ }, 0)
        repeat(5) { manager.update(11f) }
        // Each 11-tick frame fires once, and the carried remainder grows by 1 a frame, reaching
        // only 5.
        assertEquals(5, forever)
        manager.removeTimer(timer)
        manager.update(11f)
        assertEquals(5, forever)
    }

    @Test
    fun listenersAndTimersMayChangeTheirOwnListsWhileTheyRun() {
        val dispatcher = EventDispatcher()
        val heard = mutableListOf<String>()
        // The first listener adds a third listener during the dispatch; the third is not called
        // for this event.
        dispatcher.addEventListener("tap") { heard += "first"; dispatcher.addEventListener("tap") { heard += "added"; false }; false }
        // The second listener removes every "tap" listener, its own included, after the first has
        // already run.
        dispatcher.addEventListener("tap") { heard += "second"; dispatcher.removeEventListeners("tap"); false }
        assertFalse(dispatcher.dispatchEvent(GameEvent(dispatcher, "tap")))
        assertEquals(listOf("first", "second"), heard)

        val manager = TimerManager()
        var chained = 0
        lateinit var other: Timer
        // The first timer, on its only repeat, adds a one-shot timer and removes other, which
        // repeats endlessly and was added after it.
        manager.addTimer(10f, { manager.addTimer(10f, { chained++ }, 1); manager.removeTimer(other) }, 1)
        other = manager.addTimer(10f, { chained += 100 }, 0)
        manager.update(11f)
        manager.update(11f)
        // A total of 1 shows that other never fired, not even in the tick where it was removed,
        // and that the added timer fired once.
        assertEquals(1, chained)
    }

    @Test
    fun edgesFollowThePivotAndAChildsAlphaDropsItsParentsCache() {
        val corner = DisplayContainer().apply { pivotX = 0f; pivotY = 0f; x = 10f; y = 20f; width = 40f; height = 30f }
        // With the pivot at the top-left corner, left and top equal x and y, right is 10 + 40 = 50
        // and bottom is 20 + 30 = 50.
        assertEquals(listOf(10f, 20f, 50f, 50f), listOf(corner.left, corner.top, corner.right, corner.bottom))
        corner.right = 100f
        corner.bottom = 100f
        // Setting an edge moves the object and keeps its size: x = 100 − 40 = 60 and y = 100 − 30
        // = 70.
        assertEquals(listOf(60f, 70f), listOf(corner.x, corner.y))

        val cached = DisplayContainer()
        val child = DisplayContainer().apply { alpha = 0.5f }
        cached.addChild(child)
        val handle = DisplayObject::class.java.getDeclaredField("textureHandle").apply { isAccessible = true }
        cached.setTextureHandle(7)
        child.alpha = 0.7f
        // A child's alpha change clears the texture handle set on its parent; textureHandle is
        // private to DisplayObject, hence the reflection.
        assertNull(handle.get(cached))
    }

    private fun touch(phase: TouchPhase, x: Float, y: Float) {
        Director::class.java.getDeclaredMethod("dispatchTouch", TouchEvent::class.java)
            .apply { isAccessible = true }.invoke(Director, TouchEvent(Director, "touch", phase, x, y))
    }

    @Test
    fun directorGivesLaterPhasesToTheTargetThatClaimedTheTouchAndCancelsOnRefusal() {
        // 960 × 1440 pixels give a scale of 3, so a touch at 480, 720 pixels lands at 160, 240 in
        // stage units, where both boxes sit.
        Director.stage.updateSize(960, 1440)
        val log = mutableListOf<String>()
        // Adds a w × w box at (x, 240) to the stage root; its touch listener logs each phase and
        // claims the phase when claims says so.
        fun recorder(name: String, x: Float, w: Float, claims: (TouchPhase) -> Boolean) = box(x, 240f, w, w).apply {
            Director.stage.root.addChild(this)
            addEventListener("touch") { e -> (e as TouchEvent).phase.let { log += "$name ${it.name}"; claims(it) } }
        }
        var underClaimsMoves = true
        // under claims every phase except MOVED, which it claims only while underClaimsMoves is
        // true.
        val under = recorder("under", 160f, 100f) { it != TouchPhase.MOVED || underClaimsMoves }
        // over is added later, so it is the topmost hit, and it refuses every phase.
        recorder("over", 160f, 50f) { false }

        // Pixels are divided by the scale (3): the topmost hit is asked first, the first to claim keeps the touch.
        touch(TouchPhase.BEGUN, 480f, 720f)
        // Later phases go straight to under, which holds the capture, and over is not asked again;
        // a MOVED after ENDED reaches nobody.
        touch(TouchPhase.MOVED, 600f, 720f)
        touch(TouchPhase.ENDED, 600f, 720f)
        touch(TouchPhase.MOVED, 600f, 720f)
        assertEquals(listOf("over BEGUN", "under BEGUN", "under MOVED", "under ENDED"), log)
        assertNull(Director.stage.getListener())

        // Outside the top object only the one below is asked; a new press cancels the touch it holds.
        log.clear()
        // 600 pixels is 200 units, outside over's 50-unit width but inside under's 100, so only
        // under is asked.
        touch(TouchPhase.BEGUN, 600f, 720f)
        assertSame(under, Director.stage.getListener())
        touch(TouchPhase.BEGUN, 600f, 720f)
        assertEquals(listOf("under BEGUN", "under CANCELED", "under BEGUN"), log)

        // A refused phase cancels the touch and ends the capture.
        log.clear()
        underClaimsMoves = false
        // Refusing this MOVED cancels the touch; the ENDED that follows is not delivered.
        touch(TouchPhase.MOVED, 610f, 720f)
        touch(TouchPhase.ENDED, 610f, 720f)
        assertEquals(listOf("under MOVED", "under CANCELED"), log)
        assertNull(Director.stage.getListener())
    }

    @Test
    fun viewportPicksTheLargestScaleThatKeepsTheDesignSizeOnScreen() {
        val stage = Viewport()
        fun size(w: Int, h: Int): List<Float> {
            stage.updateSize(w, h)
            return listOf(stage.getScale(), stage.getScaledWidth(), Math.round(stage.getScaledHeight() * 10) / 10f)
        }
        // The expected scales are the smaller of short side / 320 and long side / 480, rounded
        // down to a half: 1080 × 1920 gives min(3.375, 4) → 3, 768 × 1024 gives min(2.4, 2.13) →
        // 2, and 800 / 1.5 ≈ 533.3.
        assertEquals(listOf(3f, 360f, 640f), size(1080, 1920))
        assertEquals(listOf(3f, 640f, 360f), size(1920, 1080))
        assertEquals(listOf(2f, 384f, 512f), size(768, 1024))
        assertEquals(listOf(1.5f, 320f, 533.3f), size(480, 800))
        // Too small for any half step, 100 × 100 gets 0.5 and reports the 320 × 480 size rather
        // than 200 × 200.
        assertEquals(listOf(0.5f, 320f, 480f), size(100, 100))
        // A surface with no size keeps the last scale.
        assertEquals(listOf(0.5f, 320f, 480f), size(0, 800))

        // Safe insets in pixels shift the visible centre in stage units.
        size(1080, 1920)
        stage.applySafeInsets(Rect(0, 96, 0, 0))
        // A top inset of 96 pixels / 3 = 32 units leaves 32 to 640 visible, whose centre is 336;
        // the horizontal centre stays at 360 / 2 = 180.
        assertEquals(180f, stage.centerX)
        assertEquals(336f, stage.centerY)
        assertEquals(180f, stage.getHalfWidth())
    }

    @Test
    fun stateButtonShowsItsStateClicksOnReleaseAndLetsADragGo() {
        // 320 × 480 pixels means a scale of 1, so these touch points are also stage units.
        Director.stage.updateSize(320, 480)
        val normal = box(w = 100f, h = 40f)
        val pressed = box(w = 100f, h = 40f)
        // The button is built on the stage root and shows one of its two states; the shown state
        // is the touchable one.
        val button = StateButton(Director.stage.root, normal, pressed)
        button.x = 160f
        button.y = 240f
        var clicks = 0
        button.addEventListener("click") { clicks++; true }
        fun shown() = listOf(normal.isTouchable, pressed.isTouchable)

        assertEquals(listOf(true, false), shown())
        touch(TouchPhase.BEGUN, 160f, 240f)
        assertEquals(listOf(false, true), shown())
        // A move of 5 units stays on the button and within 10 units, so the button stays pressed
        // and the release clicks.
        touch(TouchPhase.MOVED, 165f, 245f)
        touch(TouchPhase.ENDED, 165f, 245f)
        assertEquals(listOf(true, false), shown())
        assertEquals(1, clicks)

        // Dragged off the button: cancelled, no click.
        touch(TouchPhase.BEGUN, 160f, 240f)
        // y 400 is well off a 40-unit-high button at 240, so the press is cancelled and normal
        // shows at once.
        touch(TouchPhase.MOVED, 160f, 400f)
        assertEquals(listOf(true, false), shown())
        touch(TouchPhase.ENDED, 160f, 400f)
        assertEquals(1, clicks)

        // A drag beyond 10 units that a scroll takes: the button goes back to normal, the scroll gets the rest.
        val scroll = box()
        var scrollPhases = 0
        scroll.addEventListener("touch") { scrollPhases++; true }
        // The button offers the touch through its "horizontalScrollTakeFocus" listener; this
        // listener hands the capture to scroll.
        button.addEventListener("horizontalScrollTakeFocus") { Director.stage.setListener(scroll); true }
        touch(TouchPhase.BEGUN, 160f, 240f)
        touch(TouchPhase.MOVED, 168f, 240f)
        assertEquals(listOf(false, true), shown())
        // 20 units from the press is beyond 10, so the button lets go and shows normal; 8 units
        // was not beyond 10, so it stayed pressed.
        touch(TouchPhase.MOVED, 180f, 240f)
        assertEquals(listOf(true, false), shown())
        touch(TouchPhase.ENDED, 180f, 240f)
        assertEquals(1, clicks)
        assertEquals(1, scrollPhases)

        // Disabled or selected, a press is refused.
        button.setButtonEnabled(false)
        assertEquals(listOf(true, false), shown())
        touch(TouchPhase.BEGUN, 160f, 240f)
        touch(TouchPhase.ENDED, 160f, 240f)
        button.setButtonEnabled(true)
        button.setSelectedState(true)
        // Selected shows the pressed state while it refuses presses, so neither refused press
        // clicks; clearing selected shows normal again.
        assertEquals(listOf(false, true), shown())
        touch(TouchPhase.BEGUN, 160f, 240f)
        touch(TouchPhase.ENDED, 160f, 240f)
        assertEquals(1, clicks)
        button.setSelectedState(false)
        assertEquals(listOf(true, false), shown())
    }
}
