/*
 * Every action waits in real time while the game loop runs: each touch pauses 40 ms, and tap,
 * drag, back and resume then let 450 ms pass and draw a frame. launch must run first, because it
 * fills the lateinit fields. Private state is read through field, and the walk of the display tree
 * holds Director.lock.
 */
package com.fendalor.fifteen

import android.opengl.GLSurfaceView
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import app.engine.AtlasRegion
import app.engine.Director
import app.engine.DisplayContainer
import app.engine.DisplayObject
import app.engine.GameView
import app.engine.StateButton
import app.engine.TextureSprite
import app.ui.GameBoard
import app.ui.GameProgress
import app.ui.GameScreen
import app.ui.Label
import app.ui.PackPreview
import app.ui.SlidingToggle
import app.ui.Theme
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Does the device's part for the app under Robolectric: it acts as the GL thread of the game view's
 * own renderer (surface created, changed to [width]×[height], a frame after each step) and as the
 * screen (touches in pixels, the back key, the activity's lifecycle). It reads what is on screen.
 */
class Device(private val width: Int = 1080, private val height: Int = 1920) {
    lateinit var controller: ActivityController<MainActivity>
    lateinit var view: GameView
    private lateinit var renderer: GLSurfaceView.Renderer

    val screen: GameScreen get() = view.main as GameScreen

    fun launch(): Device {
        // setup takes the activity through create, start and resume, as Robolectric's
        // ActivityController does.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The GameView is the first child of the content view's first child.
        val layout = controller.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        view = layout.getChildAt(0) as GameView
        renderer = field(view, "renderer") as GLSurfaceView.Renderer
        // The renderer is called directly, with no GL objects, as the view's GL thread would call
        // it.
        renderer.onSurfaceCreated(null, null)
        renderer.onSurfaceChanged(null, width, height)
        val start = System.currentTimeMillis()
        // Polls every 10 ms, for at most 10 s, until the screen is enabled and the Director is
        // running; on timeout it carries on anyway.
        while (!(screen.enabled && Director.running) && System.currentTimeMillis() - start < 10000) Thread.sleep(10)
        idle(400)
        return this
    }

    /** Lets [ms] of real time pass for the game loop, runs the main looper, then draws a frame. */
    fun idle(ms: Long) {
        Thread.sleep(ms)
        // Runs what the app posted to the main looper during the sleep.
        shadowOf(Looper.getMainLooper()).idle()
        renderer.onDrawFrame(null)
    }

    private fun touch(action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        // A single pointer at (x, y) in pixels, with equal down and event times.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        Thread.sleep(40)
    }

    fun tap(x: Float, y: Float) {
        touch(MotionEvent.ACTION_DOWN, x, y)
        touch(MotionEvent.ACTION_UP, x, y)
        idle(450)
    }

    fun drag(x1: Float, y1: Float, x2: Float, y2: Float) {
        touch(MotionEvent.ACTION_DOWN, x1, y1)
        // Eight evenly spaced moves, so a 200-pixel drag steps 25 pixels at a time.
        for (i in 1..8) touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8)
        touch(MotionEvent.ACTION_UP, x2, y2)
        idle(450)
    }

    @Suppress("DEPRECATION")
    fun back() {
        // onBackPressed is deprecated but still runs the activity's back handling.
        controller.get().onBackPressed()
        idle(450)
    }

    fun pause() {
        controller.pause()
        renderer.onDrawFrame(null)
    }

    fun resume() {
        controller.resume()
        // The surface size is reported again, as after a real resume.
        renderer.onSurfaceChanged(null, width, height)
        idle(450)
    }

    /** Closes the activity and starts it again; the app's data stays. */
    fun relaunch(): Device {
        close()
        return launch()
    }

    /** Closes the activity, which stops the game loop and resets the director. */
    fun close() {
        // ActivityController needs this order; each call returns the controller for the next one.
        controller.pause().stop().destroy()
    }

    fun step(line: String) {
        // A step is a verb followed by numbers, split on whitespace, for example "drag 100 200 300
        // 200" or "wait 500". A missing number fails with an index error, and a non-number fails
        // with NumberFormatException.
        val w = line.trim().split(Regex("\\s+"))
        val n = w.drop(1).map { it.toFloat() }
        when (w[0]) {
            "tap" -> tap(n[0], n[1])
            "drag" -> drag(n[0], n[1], n[2], n[3])
            "back" -> back()
            "pause" -> pause()
            "resume" -> resume()
            "relaunch" -> relaunch()
            "wait" -> idle(n[0].toLong())
            else -> throw IllegalArgumentException("unknown step: $line")
        }
    }

    val currentMenu: DisplayObject get() = field(screen, "currentMenu") as DisplayObject

    /** The board's tile numbers in reading order, 0 for the empty cell. */
    @Suppress("UNCHECKED_CAST")
    val board: List<Int> get() = field(field(screen, "gameMenu") as GameBoard, "board") as List<Int>

    /** Centre of [o] on screen, in pixels. */
    fun centre(o: DisplayObject): Pair<Float, Float> {
        // The offset width × (0.5 − pivotX) moves from r to the centre, and the scale turns stage
        // units into pixels: r.x 10, width 100, pivotX 0 and scale 3 give (10 + 50) × 3 = 180.
        val r = o.localToContent()
        val scale = Director.stage.getScale()
        return Pair((r.x + o.width * (0.5f - o.pivotX)) * scale, (r.y + o.height * (0.5f - o.pivotY)) * scale)
    }

    private fun visible(o: DisplayObject): Boolean {
        var p: DisplayObject? = o
        while (p != null) {
            // A non-touchable or fully transparent object or ancestor hides the object; a button's
            // unshown state is non-touchable.
            if (!p.isTouchable || p.alpha <= 0f) return false
            p = p.parent
        }
        val (x, y) = centre(o)
        // Only a centre inside the screen's pixel bounds counts.
        return x in 0f..width.toFloat() && y in 0f..height.toFloat()
    }

    /** The visible buttons and labels: their text (a button's own label, or "button"), centre in pixels. */
    fun items(): List<Triple<String, Float, Float>> {
        val found = mutableListOf<Triple<String, Float, Float>>()
        fun walk(o: DisplayObject) {
            val text = when (o) {
                is Label -> o.text
                is SlidingToggle -> "[switch ${if (field(o, "on") == true) "on" else "off"}]"
                is PackPreview -> "[card]"
                is StateButton -> "[" + (o.children.filterIsInstance<Label>().firstOrNull()?.text ?: regionName(o) ?: "button") + "]"
                else -> null
            }
            if (text != null && visible(o)) {
                val (x, y) = centre(o)
                found.add(Triple(text, x, y))
            }
            // Buttons, labels and toggles are not walked into, so their inner labels are not
            // listed twice; the children are copied before the walk.
            if (o is DisplayContainer && o !is StateButton && o !is Label && o !is SlidingToggle) o.children.toList().forEach(::walk)
        }
        synchronized(Director.lock) { walk(Director.stage.root) }
        return found
    }

    /**
     * Maps each AtlasRegion held in a Theme field to that field's name, and is read afresh on each
     * use.
     */
    private val regionNames: Map<Any?, String>
        get() = Theme.javaClass.declaredFields.filter { it.type == AtlasRegion::class.java }
            .associate { it.isAccessible = true; it.get(Theme) to it.name }

    /** Names an icon button by the region of its shown sprite (its content first). */
    private fun regionName(o: DisplayObject): String? =
        if (o is TextureSprite) regionNames[o.getTexture()]
        else (o as? DisplayContainer)?.children?.filter { it.isTouchable }?.asReversed()?.firstNotNullOfOrNull(::regionName)

    /** What the screen holds, as a person would read it. */
    fun describe(): String {
        val out = StringBuilder("screen: ${currentMenu.javaClass.simpleName}")
        out.append(if (controller.get().isFinishing) " (the activity has finished)\n" else "\n")
        for ((text, x, y) in items()) out.append("  $text at (${x.toInt()}, ${y.toInt()})\n")
        if (currentMenu is GameBoard) {
            // The side is the square root of the cell count: 16 cells print as 4 rows of 4, two
            // digits a cell.
            val size = Math.round(Math.sqrt(board.size.toDouble())).toInt()
            board.chunked(size.coerceAtLeast(1)).forEach { row -> out.append("  | ${row.joinToString(" ") { "%2d".format(it) }} |\n") }
        }
        return out.toString()
    }

    companion object {
        /** Pack progress lives on in GameProgress between tests while app data does not: start afresh. */
        fun resetPackProgress() {
            GameProgress.packItems.forEach { it.isCompleted = false }
            GameProgress.packSaves.indices.forEach { GameProgress.packSaves[it] = GameProgress.createEmptySave() }
        }

        fun field(owner: Any, name: String): Any? {
            // getDeclaredField sees only one class's own fields, so the search climbs the
            // superclasses; private fields of a base class are found this way.
            var c: Class<*>? = owner.javaClass
            while (c != null) {
                try {
                    return c.getDeclaredField(name).apply { isAccessible = true }.get(owner)
                } catch (e: NoSuchFieldException) {
                    c = c.superclass
                }
            }
            // Reached only when no class up to Object declares the name.
            throw NoSuchFieldException(name)
        }
    }
}
