/*
 * An on/off switch made of a track sprite and a knob sprite whose x runs between -maxOffset and
 * +maxOffset. Touches move a NORMAL/PRESSED state that picks the knob texture, while the knob
 * follows horizontal drags. Releasing always flips the value, and a cancel flips it only when the
 * drag pointed away from the current side. A real change of value dispatches "switch", and
 * vertical drift gives the touch away through "scrollTakeFocus".
 */
package app.ui

import app.engine.DisplayContainer
import app.engine.Director
import app.engine.GameEvent
import app.engine.TextureSprite
import app.engine.TouchEvent
import app.engine.TouchPhase
import app.engine.Transition
import kotlin.math.abs

// Horizontal toggle switch with sliding knob.
class SlidingToggle(parent: DisplayContainer?, on: Boolean) : DisplayContainer() {
    /**
     * PRESSED marks a touch in progress. MOVED, ENDED and CANCELED return false unless the switch
     * is pressed.
     */
    private enum class SwitchState { NORMAL, PRESSED }

    private var on: Boolean = on
    private var state: SwitchState = SwitchState.NORMAL

    /**
     * Initializers run in declaration order, so the container joins its parent before the track
     * and knob are created.
     */
    init {
        setParent(parent)
        parent?.addChild(this)
    }

    private val track = TextureSprite(this, if (on) Theme.switchBackgroundOn else Theme.switchBackgroundOff)
    private val knob = TextureSprite(this, if (on) Theme.switchButtonOnNormal else Theme.switchButtonOffNormal)
    /**
     * The knob centre's reach from the track centre leaves a margin of half the height difference.
     * A 100x40 track and a 30x30 knob give 50 - 5 - 15 = 30.
     */
    private val maxOffset: Float = track.width * 0.5f - (track.height - knob.height) * 0.5f - knob.width * 0.5f

    private var touchStartX: Float = 0f
    private var touchStartY: Float = 0f
    private var lastTouchX: Float = 0f

    /**
     * The knob starts on its side without animation.
     */
    init {
        knob.x = if (on) maxOffset else -maxOffset
        addEventListener("touch") { event -> handleTouch(event) }
    }

    /**
     * The knob texture depends on both the value and the press state, so this is rerun after
     * either one changes.
     */
    fun updateImages() {
        track.texture = if (on) Theme.switchBackgroundOn else Theme.switchBackgroundOff
        knob.texture = if (on) {
            if (state == SwitchState.PRESSED) Theme.switchButtonOnPressed else Theme.switchButtonOnNormal
        } else {
            if (state == SwitchState.PRESSED) Theme.switchButtonOffPressed else Theme.switchButtonOffNormal
        }
    }

    private fun setState(newState: SwitchState) {
        if (state != newState) {
            state = newState
            updateImages()
        }
    }

    /**
     * Queues a transition of the knob toward the side that matches the value, then refreshes the
     * textures when it completes.
     */
    private fun animateKnob() {
        Director.instance.transitions.addTransition(
            Transition(knob, 50, 0, if (on) maxOffset else -maxOffset, onComplete = { updateImages() })
        )
    }

    /**
     * It always animates, even with no change, so a dragged knob returns to its side. "switch"
     * fires only on a real change.
     */
    fun setOn(newValue: Boolean) {
        if (on != newValue) {
            on = newValue
            dispatchEvent(GameEvent(this, "switch"))
        }
        animateKnob()
    }

    fun isOn(): Boolean = on

    private fun handleTouch(event: GameEvent): Boolean {
        val touch = event as? TouchEvent ?: return false
        return when (touch.phase) {
            // The start point feeds the drift check and the cancel direction. lastTouchX feeds the
            // drag deltas.
            TouchPhase.BEGUN -> { setState(SwitchState.PRESSED); touchStartX = touch.x; touchStartY = touch.y; lastTouchX = touch.x; true }
            TouchPhase.MOVED -> {
                if (state != SwitchState.PRESSED) return false
                // More than 10 of vertical drift ends the press and hands the touch to an
                // enclosing scroller, which then owns it.
                if (abs(touch.y - touchStartY) > 10f) {
                    setState(SwitchState.NORMAL)
                    animateKnob()
                    dispatchEvent(GameEvent(this, "scrollTakeFocus", mapOf("touch" to touch)))
                    return true
                }
                // The knob follows the x delta since the last move, clamped to the track.
                knob.x += touch.x - lastTouchX
                if (knob.x > maxOffset) { knob.x = maxOffset } else if (knob.x < -maxOffset) { knob.x = -maxOffset }
                lastTouchX = touch.x
                true
            }
            TouchPhase.ENDED -> {
                if (state != SwitchState.PRESSED) return false
                setState(SwitchState.NORMAL)
                // Any release while pressed flips the value, however far the knob was dragged.
                setOn(!on)
                true
            }
            TouchPhase.CANCELED -> {
                if (state != SwitchState.PRESSED) return false
                setState(SwitchState.NORMAL)
                // For example, when the switch is on and the touch ended left of where it began,
                // it turns off. With no horizontal movement the value stays and the knob snaps
                // back.
                val shouldChangeState = (touch.x - touchStartX < 0f && on) || (touch.x - touchStartX > 0f && !on)
                if (shouldChangeState) setOn(!on) else animateKnob()
                true
            }
        }
    }
}
