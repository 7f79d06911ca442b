/*
 * Describes one rectangle of a texture atlas in pixels and converts it once, at construction, into
 * normalized texture coordinates for two rectangles: the packed one at x, y sized width × height,
 * and a larger one shifted back by offsetX, offsetY and sized originalWidth × originalHeight. The
 * getters only return these stored values.
 */
package app.engine

open class AtlasRegion(private val textureAtlas: Texture, private val x: Int, private val y: Int, private val width: Int, private val height: Int, private val offsetX: Int = 0, private val offsetY: Int = 0, private val originalWidth: Int = width, private val originalHeight: Int = height) {
    /**
     * Float division by the atlas size: with a 256-pixel-wide atlas, x = 64 and width = 32 give u1
     * = 0.25 and u2 = 0.375.
     */
    private val u1 = x / textureAtlas.getWidth().toFloat()
    private val v1 = y / textureAtlas.getHeight().toFloat()
    private val u2 = (x + width) / textureAtlas.getWidth().toFloat()
    private val v2 = (y + height) / textureAtlas.getHeight().toFloat()
    /**
     * On that atlas, offsetX = 4 and originalWidth = 40 give trimmedU1 = 60/256 ≈ 0.234 and
     * trimmedU2 = 100/256 ≈ 0.391; with the default zero offsets and original sizes these equal u1
     * through v2.
     */
    private val trimmedU1 = (x - offsetX) / textureAtlas.getWidth().toFloat()
    private val trimmedV1 = (y - offsetY) / textureAtlas.getHeight().toFloat()
    private val trimmedU2 = (x - offsetX + originalWidth) / textureAtlas.getWidth().toFloat()
    private val trimmedV2 = (y - offsetY + originalHeight) / textureAtlas.getHeight().toFloat()

    fun getV2(): Float {
        return this.v2
    }

    fun getHeight(): Int {
        return this.height
    }

    fun getU1(): Float {
        return this.u1
    }

    fun getU2(): Float {
        return this.u2
    }

    fun getTrimmedV2(): Float {
        return this.trimmedV2
    }

    fun getOriginalHeight(): Int {
        return this.originalHeight
    }

    fun getTrimmedU1(): Float {
        return this.trimmedU1
    }

    fun getTrimmedU2(): Float {
        return this.trimmedU2
    }

    fun getTrimmedV1(): Float {
        return this.trimmedV1
    }

    fun getOriginalWidth(): Int {
        return this.originalWidth
    }

    fun getOffsetX(): Int {
        return this.offsetX
    }

    fun getOffsetY(): Int {
        return this.offsetY
    }

    fun getAtlas(): Texture {
        return this.textureAtlas
    }

    fun getTextureId(): Int {
        return this.textureAtlas.getId()
    }

    fun getV1(): Float {
        return this.v1
    }

    fun getWidth(): Int {
        return this.width
    }

    fun getX(): Int {
        return this.x
    }

    fun getY(): Int {
        return this.y
    }

}
