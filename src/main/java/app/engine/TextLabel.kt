package app.engine

import kotlin.math.ceil

open class TextLabel(container: DisplayContainer?, x: Float, y: Float, text: String, font: SpriteSheet, fontSize: Int,
    fillColor: Color): DisplayContainer() {
    val font: SpriteSheet = font
    /**
     * Converts font units to the requested size; for example, fontSize 32 with font.size 16 gives
     * 2.
     */
    val fontScale: Float = fontSize.toFloat() / font.size

    /** The text of this label. When its value is changed, [onTextChanged] is
     * called. */
    var text: String = ""
        set(text) {
            if (field != text) {
                field = text
                onTextChanged()
            }
        }

    /** The fillColor of the label. When changed, it has the same value given to
     * all GlyphQuads under this object.
     * @see GlyphQuad
     */
    var fillColor = Color()
        set(fillColor) {
            if (field != fillColor) {
                field = fillColor
                for (child in children) {
                    if (child is GlyphQuad) {
                        child.fillColor = fillColor
                    }
                }
            }
        }

    override fun updateBounds() {
        // With no children, or while they are being updated, the previous size is kept.
        if(!isUpdatingChildren() && children.size > 0){
            // The largest-value searches start below any edge, so edges at or below zero count.
            var maxRight: Float = -Float.MAX_VALUE
            var maxBottom: Float = -Float.MAX_VALUE
            var minLeft: Float = Float.MAX_VALUE
            var minTop: Float = Float.MAX_VALUE
            for (child in children) {
                // minLeft ends as the smallest left edge and maxRight as the largest right edge. For
                // a child with x 10, width 4 and scale 1, these are 6 and 10, giving width 4.
                val childLeft = child.x - child.width * child.scaleX
                val childRight = child.x + child.width * (1f - child.scaleX)
                val childTop = child.y - child.height * child.scaleY
                val childBottom : Float = child.y + child.height * (1f - child.scaleY)
                if (childLeft < minLeft) {
                    minLeft = childLeft
                }
                if (childRight > maxRight) {
                    maxRight = childRight
                }
                if (childTop < minTop) {
                    minTop = childTop
                }
                if (childBottom > maxBottom) {
                    maxBottom = childBottom
                }
            }
            /* Round the size up to whole units. */
            width = ceil((maxRight - minLeft).toDouble()).toFloat()
            // Height comes from the font alone and ignores the children.
            height = ceil((font.lineHeight * fontScale).toDouble()).toFloat()
        }
    }

    /** Called after [text] has changed. */
    open fun onTextChanged() {
        // Subclasses must override this, because assigning text in init calls it.
        throw NullPointerException()
    }

    init {
        this.parent = container
        this.x = x
        this.y = y
        // This runs onTextChanged before subclass properties are initialized, unless text equals
        // the current value.
        this.text = text
        this.fillColor = fillColor
        if (container != null) {
            container.addChild(this)
        }
    }
}
