/*
 * A single puzzle tile: a textured square cut from the shared game texture by its 1-based index
 * and column count, with a number label or, when a border region is given, a clipped border
 * overlay. It turns raw touch phases into higher-level events: cellDown on press, cellMove with a
 * delta while dragging is enabled, and cellUp or cellClick on release. The owner decides per tile
 * which directions may drag through the four setters; with all four off, moves emit nothing. The
 * dragged flag records whether the finger passed a distance threshold, and release and cancel
 * clear it.
 */
package app.ui

import app.engine.AtlasRegion
import app.engine.Director
import app.engine.DisplayContainer
import app.engine.GameEvent
import app.engine.Point
import app.engine.TextureSprite
import app.engine.TouchEvent
import app.engine.TouchPhase
import kotlin.math.sqrt

class Tile(parent: DisplayContainer, val index: Int, val size: Float, columns: Int, border: AtlasRegion?) : DisplayContainer() {
    private val background: TexturedSprite
    private val label: TextLabel
    /**
     * Enabled from outside; they gate cellMove and decide which axes of the delta stay non-zero.
     */
    private var leftDrag: Boolean = false
    private var rightDrag: Boolean = false
    private var topDrag: Boolean = false
    private var bottomDrag: Boolean = false
    /**
     * Turns true once the finger moves at least 15% of the tile width from pressStart and stays
     * true until release or cancel.
     */
    private var dragged: Boolean = false
    private var pressStart: Point = Point(0f, 0f)
    private var lastPoint: Point = Point(0f, 0f)

    init {
        setParent(parent)
        parent.addChild(this)
        val gameTexture = Theme.gameTexture.texture
        // Tile size in texture pixels, i.e. the logical size times the stage scale.
        val tileSize = (Director.instance.stage.scale * size).toInt()
        // Index is 1-based; e.g. 4 columns, index 6, tileSize 100 gives column 1 and row 1, so the
        // offset is 100 wrapped by the texture's width (and height for y).
        val x = Theme.gameTexture.x + ((index - 1) % columns) * tileSize % Theme.gameTexture.width
        val y = Theme.gameTexture.y + ((index - 1) / columns) * tileSize % Theme.gameTexture.height
        background = TexturedSprite(this,
                width = this.size,
                region = AtlasRegion(gameTexture, x, y, tileSize, tileSize),
                isNumber = (border == null)
        )
        label = TextLabel(
                parent = this,
                x = 0f,
                y = 0f,
                text = index.toString(),
                font = FontManager.font,
                fontSize = LayoutMetrics.scaleDimension(this.size),
                shadowColor = ShadowColors.weakShadow
        )
        // With a border, the numeric label is hidden and the background is built with isNumber
        // false.
        if (border != null) {
            label.setVisible(false)
            val borderSize = (208f / columns * Director.instance.stage.scale).toInt()
            // The piece's corner in the border texture, shifted back by the region's offset and
            // then by whole cells for this tile's column and row.
            val srcX: Int = border.x - border.offsetX + ((index - 1) % columns) * borderSize
            val srcY: Int = border.y - border.offsetY + ((index - 1) / columns) * borderSize
            // Clip the border piece to the bounds of the border region
            val left = when (border.x > srcX) {
                true -> border.x - srcX
                false -> 0
            }
            val top = when (border.y > srcY) {
                true -> border.y - srcY
                false -> 0
            }
            // Width also loses any overflow past the region's right edge; e.g. borderSize 52, left
            // 10 and no overflow give 42.
            val trimmedWidth = borderSize - left - when (srcX + borderSize > border.x + border.width) {
                true -> srcX + borderSize - (border.x + border.width)
                false -> 0
            }
            val trimmedHeight = borderSize - top - when (srcY + borderSize > border.y + border.height) {
                true -> srcY + borderSize - (border.y + border.height)
                false -> 0
            }
            // The region gets the clipped rectangle plus the trimmed left/top amounts and the
            // unclipped borderSize.
            val overlay = TextureSprite(parent = this, region = AtlasRegion(border.texture, srcX + left, srcY + top, trimmedWidth, trimmedHeight, left, top, borderSize, borderSize))
            overlay.setWidth(size)
            overlay.setHeight(size)
            overlay.setAlpha(0.8f)
        }
        addEventListener("touch", ::touch)
    }

    private fun onCellDown(e: TouchEvent): Boolean {
        pressStart = Point(e.x, e.y)
        lastPoint = Point(e.x, e.y)
        dragged = false
        dispatchEvent(GameEvent(this, "cellDown"))
        return true
    }

    private fun onCellMove(e: TouchEvent): Boolean {
        // Moves do nothing unless at least one drag direction is enabled.
        if (leftDrag || rightDrag || topDrag || bottomDrag) {
            val dx: Float = when (leftDrag || rightDrag) {
                // Delta is previous minus current, so it is positive when the finger moves left or
                // up and 0 on a disabled axis.
                true -> lastPoint.x - e.x
                false -> 0f
            }
            val dy: Float = when (topDrag || bottomDrag) {
                true -> lastPoint.y - e.y
                false -> 0f
            }
            val deltaPoint = Point(dx, dy)
            lastPoint = Point(e.x, e.y)
            val startDistance = Point(pressStart.x - e.x, pressStart.y - e.y)
            // Threshold check against the press point, not the last point, so slow moves add up;
            // e.g. width 100 needs 15 units.
            if (!dragged && sqrt(startDistance.x * startDistance.x + startDistance.y * startDistance.y) >= getWidth() * 0.15f) {
                dragged = true
            }
            val data = mapOf("deltaPoint" to deltaPoint)
            dispatchEvent(GameEvent(this, "cellMove", data))
        }
        return true
    }

    private fun onCellUp(e: TouchEvent): Boolean {
        val startDistance = Point(pressStart.x - e.x, pressStart.y - e.y)
        // A drag always ends with cellUp; otherwise a release within the threshold counts as a
        // click, e.g. moving (10, 5) from the press is about 11.2 < 15 on a 100-wide tile. Without
        // drag enabled, a longer move emits neither event.
        if (dragged) {
            dispatchEvent(GameEvent(this, "cellUp"))
        }
        else if (sqrt(startDistance.x * startDistance.x + startDistance.y * startDistance.y) < getWidth() * 0.15f) {
            dispatchEvent(GameEvent(this, "cellClick"))
        }
        dragged = false
        return true
    }

    /**
     * Cancel only clears the drag state and sends no event.
     */
    private fun onCellCanceled(e: TouchEvent): Boolean {
        dragged = false
        return true
    }

    /**
     * Non-touch events are reported as unhandled by returning false; touch phases are routed
     * through an exhaustive when.
     */
    private fun touch(e: GameEvent): Boolean {
        if (e is TouchEvent) {
            return when (e.phase) {
                TouchPhase.BEGUN -> onCellDown(e)
                TouchPhase.MOVED -> onCellMove(e)
                TouchPhase.ENDED -> onCellUp(e)
                TouchPhase.CANCELED -> onCellCanceled(e)
            }
        }
        else return false
    }

    fun getLeftDrag(): Boolean {
        return leftDrag
    }

    fun getRightDrag(): Boolean {
        return rightDrag
    }

    fun getTopDrag(): Boolean {
        return topDrag
    }

    fun getBottomDrag(): Boolean {
        return bottomDrag
    }

    /**
     * These setters are the only way the drag flags change.
     */
    fun setLeftDrag(enabled: Boolean) {
        leftDrag = enabled
    }

    fun setRightDrag(enabled: Boolean) {
        rightDrag = enabled
    }

    fun setTopDrag(enabled: Boolean) {
        topDrag = enabled
    }

    fun setBottomDrag(enabled: Boolean) {
        bottomDrag = enabled
    }
}
