/*
 * Turns a single touch listener into button behaviour: touch routes each TouchEvent by phase, a
 * begin presses, a move may hand the touch to a scroll and fall back to NORMAL, an end returns to
 * NORMAL and dispatches click, and a cancel only returns to NORMAL. Every state change goes
 * through setState, which refreshes the backgrounds' flags, while the enabled and selected flags
 * decide whether a press can start. init attaches the button and all backgrounds before it sets
 * the first flags and registers the listener.
 */
package app.engine

import kotlin.math.abs

/**
 * Button-style container that shows one background per ButtonState by switching each background's
 * touchable flag. The disabled and selected backgrounds default to the normal and pressed ones,
 * and then share their rules.
 */
open class StateButton(
    parent: DisplayContainer?,
    private var backgroundNormal: DisplayObject,
    private var backgroundPressed: DisplayObject,
    private var backgroundDisabled: DisplayObject = backgroundNormal,
    private var backgroundSelected: DisplayObject = backgroundPressed,
    private var overlay: DisplayObject? = null
) : DisplayContainer() {

    /**
     * Set by setSelectedState; while true, a new touch never starts a press.
     */
    private var selected = false
    /**
     * Where the current touch began, used by the drag checks in handleTouchMoved.
     */
    private var touchStartX = 0f
    private var touchStartY = 0f

    private var state = ButtonState.NORMAL
    private var enabled = true

    /** Normal and pressed backgrounds with content drawn over them. */
    constructor(parent: DisplayContainer?, backgroundNormal: DisplayObject, backgroundPressed: DisplayObject, content: DisplayObject?) :
            this(parent, backgroundNormal, backgroundPressed, overlay = content)

    /** Normal and pressed sprites with a text label drawn over them. */
    constructor(parent: DisplayContainer?, normalSprite: DisplayObject, pressedSprite: DisplayObject, label: TextLabel) :
            this(parent, normalSprite, pressedSprite, overlay = label)

    /** Write form of [setButtonEnabled]; reads give the current enabled flag. */
    var buttonEnabled: Boolean
        get() = enabled
        /**
         * The explicit JVM name avoids a clash between this property's generated setter and the
         * setButtonEnabled method, which would otherwise share one signature.
         */
        @JvmName("setButtonEnabledProp")
        set(value) = setButtonEnabled(value)

    init {
        this.parent = parent
        parent?.addChild(this)
        addChild(backgroundNormal)
        addChild(backgroundPressed)
        // A default that reuses backgroundNormal is already a child, so it is added only once.
        if (backgroundDisabled != backgroundNormal) {
            addChild(backgroundDisabled)
        }

        if (backgroundSelected != backgroundPressed) {
            addChild(backgroundSelected)
        }

        overlay?.let { overlay ->
            addChild(overlay)
        }

        // State starts as NORMAL and setState ignores unchanged values, so the initial flags must
        // be set here directly.
        updateBackgrounds()

        // One listener handles every phase, and it is registered only after the initial flags are
        // set.
        addEventListener("touch", ::touch)
    }

    enum class ButtonState { NORMAL, PRESSED, DISABLED, SELECTED }

    private fun handleTouchBegan(event: TouchEvent): Boolean {
        // A disabled or selected button starts no press; returning false leaves the touch
        // unclaimed.
        if (!enabled || selected) return false

        setState(ButtonState.PRESSED)
        // The touch's x and y are the origin for the 10-unit
        // drag checks.
        touchStartX = event.x
        touchStartY = event.y
        return true
    }

    private fun handleTouchMoved(event: TouchEvent): Boolean {
        // A drag beyond 10 units on one axis offers the touch to a scroll; if a listener takes it,
        // the press falls back to NORMAL.
        if (abs(event.x - touchStartX) > 10 && dispatchEvent(Event(this, "horizontalScrollTakeFocus", mapOf("touch" to event)))) {
            setState(ButtonState.NORMAL)
            return true
        }
        if (abs(event.y - touchStartY) > 10 && dispatchEvent(Event(this, "verticalScrollTakeFocus", mapOf("touch" to event)))) {
            setState(ButtonState.NORMAL)
            return true
        }
        // For bounds.x 100, width 40 and pivotX 0.5, x from 80 to 120 is accepted; y is checked
        // the same way.
        val bounds = getBounds()
        // Otherwise the touch is claimed only while it lies within the bounds origin plus or minus
        // width*pivotX and height*pivotY.
        return event.x >= bounds.x - width * pivotX && event.x <= bounds.x + width * pivotX && event.y >= bounds.y - height * pivotY && event.y <= bounds.y + height * pivotY
    }

    /**
     * No enabled, selected or bounds test is made here; any ENDED phase that reaches this handler
     * sets NORMAL and dispatches click.
     */
    private fun handleTouchEnded(event: TouchEvent): Boolean {
        setState(ButtonState.NORMAL)
        dispatchEvent(Event(this, "click"))
        return true
    }

    private fun handleTouchCanceled(event: TouchEvent): Boolean {
        setState(ButtonState.NORMAL)
        return true
    }

    /**
     * Anything that isn't a TouchEvent is left unhandled with false; each TouchPhase maps to one
     * handler, whose result is returned.
     */
    private fun touch(event: Event): Boolean =
        when (event) {
            is TouchEvent -> when (event.phase) {
                TouchPhase.BEGUN -> handleTouchBegan(event)
                TouchPhase.MOVED -> handleTouchMoved(event)
                TouchPhase.ENDED -> handleTouchEnded(event)
                TouchPhase.CANCELED -> handleTouchCanceled(event)
            }

            else -> false
        }

    open fun updateBackgrounds() {
        backgroundNormal.touchable = state === ButtonState.NORMAL
        backgroundPressed.touchable = state === ButtonState.PRESSED
        // When one object serves as both normal and disabled background, this later assignment
        // wins, so it stays on in NORMAL and DISABLED.
        backgroundDisabled.touchable = state === ButtonState.DISABLED || (backgroundDisabled == backgroundNormal && (state === ButtonState.NORMAL || state === ButtonState.DISABLED))
        // With the default selected background equal to the pressed one, this line runs last and
        // keeps that object on in both PRESSED and SELECTED.
        backgroundSelected.touchable =
            state === ButtonState.SELECTED || (backgroundSelected == backgroundPressed && (state === ButtonState.PRESSED || state ===
                    ButtonState.SELECTED))
    }

    /**
     * Enabling always lands on NORMAL even while the selected flag is set, and disabling replaces
     * any PRESSED or SELECTED state.
     */
    fun setButtonEnabled(enabled: Boolean) {
        if (this.enabled != enabled) {
            this.enabled = enabled
            setState(
                if (enabled) {
                    ButtonState.NORMAL
                } else {
                    ButtonState.DISABLED
                }
            )
        }
    }

    /**
     * Selecting doesn't check the enabled flag, so a disabled button can be switched to SELECTED.
     */
    fun setSelectedState(value: Boolean) {
        if (selected != value) {
            selected = value
        }
        // State is reapplied even when the flag is unchanged; deselecting returns to NORMAL
        // whatever the state was.
        setState(
            when (value) {
                true -> ButtonState.SELECTED
                false -> ButtonState.NORMAL
            }
        )
    }

    /**
     * Public, so a caller can set any state directly without changing the enabled or selected
     * flags.
     */
    fun setState(value: ButtonState) {
        // Backgrounds refresh only on an actual change.
        if (state !== value) {
            state = value
            updateBackgrounds()
        }
    }
}
