/*
 * Director is a single shared object that owns the stage, the transitions and the timers, turns
 * app lifecycle callbacks into events, and runs the frame loop. onTouch queues input under lock.
 * runLoop drains that queue once per frame: it first advances the camera, transitions and timers
 * by the elapsed ticks, then routes each touch through dispatchTouch, then asks the view to render
 * if the camera is dirty. dispatchTouch stores the object that accepted a BEGUN touch in
 * stage.listener and sends it the later phases of that gesture. The lifecycle handlers, onTouch
 * and the body of each frame all synchronize on lock, so they do not run at the same time.
 */
package app.engine

import android.view.MotionEvent
import kotlin.reflect.KClass

object Director : EventDispatcher() {
    var view: GameView? = null

    var stage = Viewport()
    var transitions = TransitionManager()
    var timers = TimerManager()

    /**
     * Shaders are held as Any, and findShader matches them only by exact runtime class.
     */
    private val shaders = mutableListOf<Any>()
    /**
     * runLoop repeats only while this is true, and onTouch drops input while it is false;
     * onApplicationSuspend clears it.
     */
    var running = false
    val lock = Any()

    // Performance tracking
    private var accumulatedNanos = 0L
    private var frameCount = 0L

    /**
     * When this is set, the next frame with a dirty camera calls requestRedraw once before
     * requestRender and then clears the flag.
     */
    var renderRequested = false

    /** The director itself, for callers that reach it through an instance. */
    @JvmField
    val instance = this

    fun getInstance(): Director = this

    /**
     * Always returns true; unlike the other lifecycle handlers, it ignores whether a listener
     * consumed the event.
     */
    fun onApplicationDestroy(): Boolean {
        synchronized(lock) {
            // Fired before the reset, so listeners still see the old stage, transitions and
            // timers.
            dispatchEvent(GameEvent(this, "applicationDestroy"))
            stage = Viewport()
            transitions = TransitionManager()
            timers = TimerManager()
            shaders.clear()
            removeAllListeners()
        }
        return true
    }

    fun onApplicationResume(): Boolean {
        synchronized(lock) {
            return dispatchEvent(GameEvent(this, "applicationResume"))
        }
    }

    fun onApplicationSuspend(): Boolean {
        synchronized(lock) {
            running = false
            return dispatchEvent(GameEvent(this, "applicationSuspend"))
        }
    }

    fun onBack(): Boolean {
        synchronized(lock) {
            return dispatchEvent(GameEvent(this, "back"))
        }
    }

    fun addShader(shader: Any) {
        shaders.add(shader)
    }

    /**
     * A subclass of kClass does not match, and the first matching entry wins; the unchecked cast
     * relies on that exact class match.
     */
    fun <T : Any> findShader(kClass: KClass<T>): T? {
        return shaders.find { it::class == kClass } as T?
    }

    private val touchQueue = mutableListOf<TouchEvent>()

    /**
     * Any action other than down, up or move, such as ACTION_CANCEL, becomes CANCELED. The pixel
     * coordinates are queued unscaled for the next frame.
     */
    fun onTouch(action: Int, x: Float, y: Float) {
        if (!running) return
        val phase = when (action) {
            MotionEvent.ACTION_DOWN -> TouchPhase.BEGUN
            MotionEvent.ACTION_UP -> TouchPhase.ENDED
            MotionEvent.ACTION_MOVE -> TouchPhase.MOVED
            else -> TouchPhase.CANCELED
        }
        synchronized(lock) {
            touchQueue.add(
                TouchEvent(this, "touch", phase, x, y)
            )
        }
    }

    /**
     * A BEGUN touch first cancels the previous listener, then offers itself to the hit-test
     * results from the end of the list backwards; the first target whose dispatch returns true
     * becomes stage.listener. Later phases go only to that listener, and a listener that returns
     * false is sent CANCELED and released.
     */
    private fun dispatchTouch(event: TouchEvent) {
        // x and y are the pixels queued in onTouch. Dividing by stage.scale
        // gives stage coordinates.
        val x = event.x / stage.scale
        val y = event.y / stage.scale

        val listener = stage.listener

        if (event.phase == TouchPhase.BEGUN) {
            if (listener != null) listener.dispatchEvent(TouchEvent(listener, "touch", TouchPhase.CANCELED, x, y))
            stage.listener = null
            val hit = stage.camera.hitTest(x, y)
            for (i in hit.indices.reversed()) {
                val target = hit[i]
                if (target.dispatchEvent(TouchEvent(target, "touch", event.phase, x, y))) {
                    stage.listener = target
                    break
                }
            }
        } else if (listener != null) {
            if (!listener.dispatchEvent(TouchEvent(listener, "touch", event.phase, x, y))) {
                listener.dispatchEvent(TouchEvent(listener, "touch", TouchPhase.CANCELED, x, y))
                stage.listener = null
            }
        }
        // An ended or cancelled gesture always releases the listener, even when the listener
        // consumed the event.
        if (event.phase == TouchPhase.ENDED || event.phase == TouchPhase.CANCELED) {
            stage.listener = null
        }
    }

    fun runLoop() {
        var time = System.nanoTime()
        // Touches queued before the loop starts are discarded.
        synchronized(lock) { touchQueue.clear() }

        while (running) {
            val newTime = System.nanoTime()
            val nanosElapsed = newTime - time

            // Time and performance
            accumulatedNanos += nanosElapsed
            frameCount++

            // Convert nanos to "game ticks" (60 FPS based)
            val frameTicks = (16L * (nanosElapsed.toDouble() / 16666666L))

            synchronized(lock) {
                // Update
                stage.camera.advanceTime(frameTicks.toFloat())
                transitions.update(frameTicks.toFloat())
                timers.update(frameTicks.toFloat())

                // Input
                touchQueue.forEach { dispatchTouch(it) }
                touchQueue.clear()

                // Frames with a clean camera render nothing, even when renderRequested is set.
                if (stage.camera.isDirty) {
                    if(renderRequested) {
                        view?.requestRedraw()
                        renderRequested = false
                    }
                    view?.requestRender()
                }
            }

            if (running) {
                // This sleeps out the rest of a 16,666,666 ns frame, counted from newTime and
                // rounded down to whole milliseconds. If the work took 5,000,000 ns, the wait is
                // 11,666,666 / 1,000,000 = 11 ms.
                var wait = (16666666L + (newTime - System.nanoTime())) / 1000000
                // A frame that overran gives a negative wait, which is printed and then set to
                // zero because Thread.sleep rejects negative values.
                if (wait < 0) println("lag $wait").let {
                    wait = 0
                }
                Thread.sleep(wait)
            }
            // The next nanosElapsed is measured from this frame's start, so it includes the sleep.
            time = newTime
        }
    }
}
