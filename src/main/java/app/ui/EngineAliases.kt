/*
 * Each declaration forwards a single read or write to one engine member, with no check, copy or
 * cache of its own, so null handling, ranges and side effects are whatever that member does. The
 * extension properties let ui code write region.u1 or sprite.texture = r, and the extension
 * functions give DisplayObject Java-style getX and setX calls.
 */
package app.ui

import app.engine.AtlasRegion
import app.engine.DisplayContainer
import app.engine.DisplayObject
import app.engine.Texture
import app.engine.TextureSprite
import app.engine.Viewport

/*
 * Names the ui code uses for engine members that are declared under other names or in accessor
 * form. They stand in package app.ui, since the engine package's own joins are not seen here.
 */

/** Pixels per scene unit. */
val Viewport.scale: Float
    get() = getScale()

/** The flag that gates both hit-testing and drawing. */
var DisplayObject.touchable: Boolean
    get() = isTouchable
    set(value) {
        isTouchable = value
    }

/**
 * JvmName gives this function its own JVM name, because the touchable property's setter already
 * compiles to setTouchable(boolean) and the two would clash.
 */
@JvmName("setTouchableFn")
fun DisplayObject.setTouchable(value: Boolean) {
    isTouchable = value
}

/**
 * The get and set functions below forward to the same members as the properties, so setX(5f) has
 * the same effect as assigning x = 5f.
 */
fun DisplayObject.getX(): Float = x

fun DisplayObject.setX(value: Float) {
    x = value
}

fun DisplayObject.getY(): Float = y

fun DisplayObject.setY(value: Float) {
    y = value
}

fun DisplayObject.setAlpha(value: Float) {
    alpha = value
}

fun DisplayObject.getWidth(): Float = width

fun DisplayObject.setWidth(value: Float) {
    width = value
}

fun DisplayObject.getHeight(): Float = height

fun DisplayObject.setHeight(value: Float) {
    height = value
}

fun DisplayObject.setParent(value: DisplayContainer?) {
    parent = value
}

/** The sprite's region; setting it re-slices the sprite and resizes it to the new region. */
var TextureSprite.texture: AtlasRegion
    get() = getTexture()
    set(value) = setTexture(value)

/** The atlas texture the region is cut from, under both caller names. */
val AtlasRegion.atlas: Texture
    get() = getAtlas()
/**
 * atlas and texture both return getAtlas(), so they give the same Texture for one region.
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
/**
 * BarButtonSprite orders these four as (u1, v1), (u1, v2), (u2, v1), (u2, v2) for its quad
 * corners.
 */
val AtlasRegion.u1: Float
    get() = getU1()
val AtlasRegion.v1: Float
    get() = getV1()
val AtlasRegion.u2: Float
    get() = getU2()
val AtlasRegion.v2: Float
    get() = getV2()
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

/** Property forms of the text program's locations, as SdfGlyphSprite reads them. */
val MsdfProgram.program: Int
    get() = getProgram()
val MsdfProgram.positionLocation: Int
    get() = getPositionLocation()
/**
 * This is the one rename in the group: vColorLocation forwards to getColorLocation, while every
 * other name matches its getter.
 */
val MsdfProgram.vColorLocation: Int
    get() = getColorLocation()
val MsdfProgram.alphaLocation: Int
    get() = getAlphaLocation()
val MsdfProgram.mvpMatrixLocation: Int
    get() = getMvpMatrixLocation()
val MsdfProgram.matrixOriginLocation: Int
    get() = getMatrixOriginLocation()
val MsdfProgram.matrixSizeLocation: Int
    get() = getMatrixSizeLocation()
val MsdfProgram.textureLocation: Int
    get() = getTextureLocation()
val MsdfProgram.textureUnitLocation: Int
    get() = getTextureUnitLocation()
val MsdfProgram.alphaBordersLocation: Int
    get() = getAlphaBordersLocation()
val MsdfProgram.textureSizeLocation: Int
    get() = getTextureSizeLocation()
val MsdfProgram.objectSizeLocation: Int
    get() = getObjectSizeLocation()
val MsdfProgram.shadowSizeLocation: Int
    get() = getShadowSizeLocation()
