/*
 * Transition eases chosen properties of a DisplayObject from their values at construction toward
 * given targets over duration ticks, after an optional delay. A null target leaves its property
 * untouched. The caller runs update once per frame with the elapsed ticks. update writes eased
 * values while time remains. On the call that reaches duration, it snaps each set property to its
 * exact target and returns false, so TransitionManager can drop the transition and run onComplete.
 */
package app.engine

/**
 * Tweens properties of a display object over time.
 */
class Transition(
    val target: DisplayObject,
    private val duration: Long,
    private val delay: Long = 0,
    private val targetX: Float? = null,
    private val targetY: Float? = null,
    private val targetLeft: Float? = null,
    private val targetTop: Float? = null,
    private val targetRight: Float? = null,
    private val targetBottom: Float? = null,

    private val targetScaleX: Float? = null,
    private val targetScaleY: Float? = null,
    private val targetRotation: Float? = null,
    private val targetAlpha: Float? = null,

    easing: Easing = Easing.LINEAR,
    val onComplete: ((DisplayObject) -> Unit)? = null
) {
    /**
     * The curve is fixed at construction; applyEasing switches on it for every property on every
     * frame.
     */
    private val transitionFunction = easing

    /**
     * Moves the target to yFinish and fades it to aFinish.
     */
    constructor(target: DisplayObject, duration: Long, delay: Long = 0, yFinish: Float? = null, aFinish: Float? = null) :
            this(target, duration, delay, targetY = yFinish, targetAlpha = aFinish)

    /**
     * Counts only the ticks that passed after the delay ended.
     */
    private var elapsed = 0f
    private var delayElapsed = 0f

    // Capture start values
    private val startX = target.x
    private val startY = target.y

    private val startLeft = target.left
    private val startTop = target.top
    private val startRight = target.right

    private val startBottom = target.bottom

    private val startScaleX = target.scaleX
    private val startScaleY = target.scaleY
    private val startRotation = target.rotation
    private val startAlpha = target.alpha

    /**
     * Start values and deltas are both fixed at construction, so any change made to the target
     * during the delay is overwritten by the first eased frame.
     */
    private val deltaX = targetX?.minus(target.x)
    private val deltaY = targetY?.minus(target.y)
    private val deltaLeft = targetLeft?.minus(target.left)
    private val deltaTop = targetTop?.minus(target.top)
    private val deltaRight = targetRight?.minus(target.right)
    private val deltaBottom = targetBottom?.minus(target.bottom)

    private val deltaScaleX = targetScaleX?.minus(target.scaleX)
    private val deltaScaleY = targetScaleY?.minus(target.scaleY)
    private val deltaRotation = targetRotation?.minus(target.rotation)
    private val deltaAlpha = targetAlpha?.minus(target.alpha)

    /**
     * Example with delay 10 and frames of 6 ticks: the first call brings delayElapsed to 6. The
     * second brings it to 12, carries the 2 extra ticks into elapsed, and still applies nothing.
     * The third makes elapsed 8.
     */
    fun update(deltaTime: Float): Boolean {
        if (delayElapsed < delay) {
            delayElapsed += deltaTime
            if (delayElapsed >= delay) {
                elapsed += (delayElapsed - delay)
            }
            return true
        }

        elapsed += deltaTime
        // With duration 0, the first call after the delay goes straight to the snap branch, so the
        // curves never divide by zero.
        if (elapsed < duration) {
            deltaX?.let { target.x = applyEasing(elapsed, startX, it, duration.toFloat()) }
            deltaY?.let { target.y = applyEasing(elapsed, startY, it, duration.toFloat()) }
            deltaLeft?.let { target.left = applyEasing(elapsed, startLeft, it, duration.toFloat()) }
            deltaTop?.let { target.top = applyEasing(elapsed, startTop, it, duration.toFloat()) }
            deltaRight?.let { target.right = applyEasing(elapsed, startRight, it, duration.toFloat()) }
            deltaBottom?.let { target.bottom = applyEasing(elapsed, startBottom, it, duration.toFloat()) }

            deltaScaleX?.let { target.scaleX = applyEasing(elapsed, startScaleX, it, duration.toFloat()) }
            deltaScaleY?.let { target.scaleY = applyEasing(elapsed, startScaleY, it, duration.toFloat()) }
            deltaRotation?.let { target.rotation = applyEasing(elapsed, startRotation, it, duration.toFloat()) }
            deltaAlpha?.let { target.alpha = applyEasing(elapsed, startAlpha, it, duration.toFloat()) }

            return true
        } else {
            // Writing the exact targets removes any float rounding left by the curve and covers
            // frames that jump past duration.
            targetX?.let { target.x = it }
            targetY?.let { target.y = it }
            targetLeft?.let { target.left = it }
            targetTop?.let { target.top = it }
            targetRight?.let { target.right = it }
            targetBottom?.let { target.bottom = it }
            targetScaleX?.let { target.scaleX = it }
            targetScaleY?.let { target.scaleY = it }
            targetRotation?.let { target.rotation = it }
            targetAlpha?.let { target.alpha = it }

            return false
        }
    }

    /**
     * time runs from 0 toward duration, start is b and change is c. Every curve returns b at time
     * 0 and approaches b + c at duration. With c = 100, b = 0 and time at half of duration, LINEAR
     * gives 50, IN_QUAD 25 and OUT_QUAD 75. This when is an expression, so a new Easing constant
     * needs its own branch here.
     */
    private fun applyEasing(time: Float, start: Float, change: Float, duration: Float): Float {
        return when (transitionFunction) {
            Easing.LINEAR       -> easeLinear(time, start, change, duration)
            Easing.IN_QUAD      -> easeInQuad(time, start, change, duration)
            Easing.OUT_QUAD     -> easeOutQuad(time, start, change, duration)
            Easing.IN_OUT_QUAD  -> easeInOutQuad(time, start, change, duration)
            Easing.IN_CUBIC     -> easeInCubic(time, start, change, duration)
            Easing.OUT_CUBIC    -> easeOutCubic(time, start, change, duration)
            Easing.IN_OUT_CUBIC -> easeInOutCubic(time, start, change, duration)
            Easing.OUT_IN_CUBIC -> easeOutInCubic(time, start, change, duration)
            Easing.OUT_IN_QUAD  -> easeOutInQuad(time, start, change, duration)
        }
    }

    private fun easeInCubic(t: Float, b: Float, c: Float, d: Float): Float {
        val ratio = t / d
        return c * ratio * ratio * ratio + b
    }

    /**
     * The curve doubles the ratio and splits at 1. With c = 100 at a quarter of d, ratio is 0.5
     * and the result is 50 × 0.125 = 6.25. Past the midpoint, ratio is shifted by −2, so at t = d
     * it gives c/2 × 2 + b = b + c.
     */
    private fun easeInOutCubic(t: Float, b: Float, c: Float, d: Float): Float {
        var ratio = t / d * 2
        return if (ratio < 1) {
            c / 2 * ratio * ratio * ratio + b
        } else {
            ratio -= 2
            c / 2 * (ratio * ratio * ratio + 2) + b
        }
    }

    private fun easeInOutQuad(t: Float, b: Float, c: Float, d: Float): Float {
        // Normalize time (0.0 to 1.0)
        val pos = t / d

        // Double the input to handle start (0-0.5) and end (0.5-1.0) phases
        val scaledPos = pos * 2

        return if (scaledPos < 1) {
            // Phase 1: Acceleration (Ease In Quad: t^2)
            // Covers the first half of the motion
            (c / 2) * scaledPos * scaledPos + b
        } else {
            // Phase 2: Deceleration (Ease Out Quad: -t(t-2))
            // Covers the second half of the motion
            val t2 = scaledPos - 1
            -c / 2 * (t2 * (t2 - 2) - 1) + b
        }
    }

    private fun easeInQuad(t: Float, b: Float, c: Float, d: Float): Float {
        val ratio = t / d
        return c * ratio * ratio + b
    }

    private fun easeLinear(t: Float, b: Float, c: Float, d: Float): Float {
        return c * t / d + b
    }

    private fun easeOutCubic(t: Float, b: Float, c: Float, d: Float): Float {
        // ratio runs from −1 to 0, so the cube rises quickly at first and flattens near the end.
        val ratio = t / d - 1
        return c * (ratio * ratio * ratio + 1) + b
    }

    /**
     * The first half runs an out curve over c/2, reaching b + c/2 at d/2. The second half starts
     * there and runs an in curve over the remaining c/2.
     */
    private fun easeOutInCubic(t: Float, b: Float, c: Float, d: Float): Float {
        return if (t < d / 2) {
            easeOutCubic(t * 2, b, c / 2, d)
        } else {
            easeInCubic(t * 2 - d, b + c / 2, c / 2, d)
        }
    }

    private fun easeOutInQuad(t: Float, b: Float, c: Float, d: Float): Float {
        // If we are in the first half, we use OUT logic
        return if (t < d / 2) {
            // Scale time to half duration and start value to half the change
            easeOutQuad(t * 2, b, c / 2, d)
        } else {
            // Scale time for the second half
            // Start value is (b + c/2), change is (c/2)
            // We shift t to be 0 at the midpoint
            easeInQuad(t * 2 - d, b + c / 2, c / 2, d)
        }
    }

    private fun easeOutQuad(t: Float, b: Float, c: Float, d: Float): Float {
        val ratio = t / d
        return -c * ratio * (ratio - 2) + b
    }
}
