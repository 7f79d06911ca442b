/*
 * Turns the surface size in pixels into a scene coordinate space by choosing one of a fixed list
 * of scales so that a 320 × 480 design area fits, then derives safe-inset margins, the visible
 * area and its center, and a projection matrix for the camera container that roots the stage.
 * applySafeInsets before the first updateSize only stores the insets, which updateSize applies
 * later. Both methods announce changes by dispatching a setNeedResize event through Director.
 */
package app.engine

import android.graphics.Rect
import android.opengl.Matrix

class Viewport {
    private var listener: DisplayObject? = null

    private val camera = DisplayContainer()

    /**
     * Tried in ascending order; updateSize stops at the first scale that no longer fits, so the
     * order matters.
     */
    private val scales = arrayListOf(0.5F, 1F, 1.5F, 2F, 3F, 4F)
    private val designWidth = 320F
    private val designHeight = 480F

    private var surfaceWidth = 0
    private var surfaceHeight = 0

    private var scaledWidth = 0F
    private var scaledHeight = 0F

    private var scale = 1F

    private var visibleWidth = 0F
    private var visibleHeight = 0F

    private var halfWidth = 0F
    private var halfHeight = 0F

    var centerX = 0F
    var centerY = 0F

    private var safeInsets: Rect = Rect()

    private var insetLeft = 0F
    private var insetTop = 0F
    private var insetRight = 0F
    private var insetBottom = 0F

    private var invWidth = 0F
    private var invHeight = 0F

    private var ndcScaleX = 0f
    private var ndcScaleY = 0f

    /**
     * The program last passed to glUseProgram; stays -1 until set.
     */
    var currentProgram = -1

    /** Holds the id of the shared quad vertex buffer. */
    val bufferIds = IntArray(1)

    private var projectionMatrix = FloatArray(16)

    private var clearColor = Color()

    /**
     * Sets up the safe margins.
     *
     * The visible width, height and center coordinates account for the insets.
     */
    fun applySafeInsets(safeInsets: Rect) {
        this.safeInsets = safeInsets
        // prevent processing before the viewport initialization
        if (scaledWidth <= 0 || scaledHeight <= 0 || scale <= 0)
            // Until updateSize has produced a positive size, the insets are only kept for later.
            return

        // update ui scaling
        insetLeft = safeInsets.left / scale
        insetTop = safeInsets.top / scale
        insetRight = safeInsets.right / scale
        insetBottom = safeInsets.bottom / scale
        // Insets arrive in pixels and are divided by the scale: a 96-pixel top inset at scale 3
        // becomes 32 units, so on a 640-unit-tall stage visibleHeight is 608 and centerY is 32 +
        // 304 = 336.
        visibleWidth = scaledWidth - insetLeft - insetRight
        visibleHeight = scaledHeight - insetTop - insetBottom
        centerX = insetLeft + visibleWidth / 2F
        centerY = insetTop + visibleHeight / 2F

        Director.dispatchEvent(GameEvent(this, "setNeedResize"))
    }

    fun setClearColor(value: Color) {
        clearColor = value
        Director.renderRequested = true
        camera.invalidate(true)
    }

    fun updateSize(width: Int, height: Int) {
        surfaceWidth = width
        surfaceHeight = height

        // The raw surface size is recorded even when zero or negative, but all scaled state from
        // the previous call is kept.
        if (width <= 0 || height <= 0) {
            return
        }

        var scaledWidth = designWidth
        var scaledHeight = designHeight
        // If even 0.5 fails, meaning the shorter edge is under 160 pixels, the result stays 320 ×
        // 480 at scale 0.5 whatever the orientation.
        var bestScale = scales[0]

        // pick the largest scale that still keeps the design size on screen
        for (scale in scales) {
            // ew is the shorter and eh the longer surface edge, so the design size is checked
            // independently of orientation; the two conditions cover every case, so the else
            // branches never run.
            val ew: Int = when {
                width < height -> width
                width >= height -> height
                else -> throw NoWhenBranchMatchedException()
            }
            val eh: Int = when {
                width < height -> height
                width >= height -> width
                else -> throw NoWhenBranchMatchedException()
            }

            val sw = ew / scale
            val sh = eh / scale

            // For 1080 × 1920, scales 0.5 through 3 fit (3 gives 360 × 640) and 4 gives 270, which
            // breaks the loop, so the stage is 360 × 640 at scale 3; in landscape 1920 × 1080 the
            // edges are swapped back to 640 × 360.
            if (sw >= designWidth && sh >= designHeight) {
                scaledWidth = when {
                    width < height -> sw
                    width >= height -> sh
                    else -> throw NoWhenBranchMatchedException()
                }
                scaledHeight = when {
                    width < height -> sh
                    width >= height -> sw
                    else -> throw NoWhenBranchMatchedException()
                }

                bestScale = scale
            } else {
                break
            }
        }

        this.scaledWidth = scaledWidth
        this.scaledHeight = scaledHeight
        this.scale = bestScale

        // update ui scaling
        insetLeft = safeInsets.left / bestScale
        insetTop = safeInsets.top / bestScale
        insetRight = safeInsets.right / bestScale
        insetBottom = safeInsets.bottom / bestScale
        visibleWidth = scaledWidth - insetLeft - insetRight
        visibleHeight = scaledHeight - insetTop - insetBottom
        halfWidth = scaledWidth / 2F
        halfHeight = scaledHeight / 2F
        centerX = insetLeft + visibleWidth / 2F
        centerY = insetTop + visibleHeight / 2F

        invWidth = 1F / scaledWidth
        invHeight = 1F / scaledHeight

        // 2 / scaledWidth is the factor that stretches the stage width across a span of 2.
        ndcScaleX = 2f / scaledWidth
        ndcScaleY = 2f / scaledHeight

        // update projection matrix
        camera.setPivotX(0F)
        camera.setPivotY(0F)
        camera.setWidth(scaledWidth)
        camera.setHeight(scaledHeight)
        projectionMatrix = FloatArray(16)
        Matrix.setIdentityM(projectionMatrix, 0)
        // translateM multiplies on the right, so a point is translated first and then scaled: (x,
        // y) maps to ((x − w)/w, (y + h)/h) for scaled size w × h; with w = 360, x = 180 gives
        // −0.5.
        Matrix.scaleM(projectionMatrix, 0, getInvWidth(), getInvHeight(), 1F)
        Matrix.translateM(projectionMatrix, 0, -getScaledWidth(), getScaledHeight(), 0F)


        Director.dispatchEvent(GameEvent(this, "setNeedResize"))
    }

    fun applyProjection() {
        // Hands the current projection to the camera container, which is also the stage root.
        camera.render(projectionMatrix)
    }

    fun getClearColor(): Color {
        return this.clearColor
    }

    fun getHalfWidth(): Float {
        return this.halfWidth
    }

    fun getHalfHeight(): Float {
        return this.halfHeight
    }

    fun getScaledHeight(): Float {
        return this.scaledHeight
    }

    fun getScale(): Float {
        return this.scale
    }

    fun getScaledWidth(): Float {
        return this.scaledWidth
    }

    fun getCamera(): DisplayContainer {
        return this.camera
    }

    fun getListener(): DisplayObject? {
        return this.listener
    }

    fun getSurfaceHeight(): Int {
        return this.surfaceHeight
    }

    fun getSurfaceWidth(): Int {
        return this.surfaceWidth
    }

    fun getInvWidth(): Float {
        return this.invWidth
    }

    fun getInvHeight(): Float {
        return this.invHeight
    }

    fun setListener(listener: DisplayObject?) {
        this.listener = listener
    }

    /** The stage root (the camera container): every scene is added to it, drawn and hit-tested. */
    val root: DisplayContainer
        get() = camera

    /** Stage width in scene units. */
    val width: Float
        get() = scaledWidth

    /** Stage height in scene units. */
    val height: Float
        get() = scaledHeight
}
