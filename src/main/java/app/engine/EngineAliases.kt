/*
 * Extension properties and functions that expose the engine's getter and setter methods as Kotlin
 * properties or setter-style calls. Each one forwards straight to a single member and keeps no
 * state of its own, so engine code can write viewport.scale, color.red or region.u1 and reach
 * getScale, getRedNormalized or getU1.
 */
package app.engine

/*
 * Names the engine code uses for engine types and members that are declared under other names.
 */

/** Any event dispatched by an [EventDispatcher]. */
typealias Event = GameEvent

val Viewport.scale: Float
    get() = getScale()
val Viewport.camera: DisplayContainer
    get() = getCamera()
var Viewport.listener: DisplayObject?
    get() = getListener()
    set(value) = setListener(value)
val Viewport.clearColor: Color
    get() = getClearColor()

/** Channels as 0..1 floats, the form GL takes. */
val Color.red: Float
    get() = getRedNormalized()
/**
 * Like red, green and blue forward to the same normalized getters as greenNormalized and
 * blueNormalized, so both names return identical values.
 */
val Color.green: Float
    get() = getGreenNormalized()
val Color.blue: Float
    get() = getBlueNormalized()
/**
 * alpha forwards to getAlpha directly; no separate normalized getter is used for it.
 */
val Color.alpha: Float
    get() = getAlpha()
val Color.redNormalized: Float
    get() = getRedNormalized()
val Color.greenNormalized: Float
    get() = getGreenNormalized()
val Color.blueNormalized: Float
    get() = getBlueNormalized()

/** The flag that gates both hit-testing and drawing. */
var DisplayObject.touchable: Boolean
    get() = isTouchable
    set(value) {
        isTouchable = value
    }

/**
 * setWidth and setHeight assign through the width and height properties, so an override such as
 * the one in NinePatchSprite still runs.
 */
fun DisplayObject.setWidth(value: Float) {
    width = value
}

fun DisplayObject.setHeight(value: Float) {
    height = value
}

fun DisplayContainer.setPivotX(value: Float) {
    pivotX = value
}

fun DisplayContainer.setPivotY(value: Float) {
    pivotY = value
}

/** The atlas texture the region is cut from, under both caller names. */
val AtlasRegion.atlas: Texture
    get() = getAtlas()
/**
 * atlas and texture both forward to getAtlas, so either name gives the same result.
 */
val AtlasRegion.texture: Texture
    get() = getAtlas()
val AtlasRegion.textureId: Int
    get() = getTextureId()
val AtlasRegion.x: Int
    get() = getX()
val AtlasRegion.y: Int
    get() = getY()
val AtlasRegion.width: Int
    get() = getWidth()
val AtlasRegion.height: Int
    get() = getHeight()
val AtlasRegion.u1: Float
    get() = getU1()
val AtlasRegion.v1: Float
    get() = getV1()
val AtlasRegion.u2: Float
    get() = getU2()
val AtlasRegion.v2: Float
    get() = getV2()
/**
 * The trimmed coordinates come from their own getters and are separate values from u1, v1, u2 and
 * v2.
 */
val AtlasRegion.trimmedU1: Float
    get() = getTrimmedU1()
val AtlasRegion.trimmedV1: Float
    get() = getTrimmedV1()
val AtlasRegion.trimmedU2: Float
    get() = getTrimmedU2()
val AtlasRegion.trimmedV2: Float
    get() = getTrimmedV2()
val AtlasRegion.originalWidth: Int
    get() = getOriginalWidth()
val AtlasRegion.originalHeight: Int
    get() = getOriginalHeight()
val AtlasRegion.offsetX: Int
    get() = getOffsetX()
val AtlasRegion.offsetY: Int
    get() = getOffsetY()
