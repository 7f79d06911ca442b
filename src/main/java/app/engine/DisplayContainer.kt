/*
 * Builds a tree node for the display: it keeps an ordered child list, passes time ticks, drawing
 * and hit tests on to each child, and sizes itself to the union of its children's edges. Setting
 * alpha, rotation or scale also turns bitmap caching on or off, so the inherited render draws the
 * whole subtree into one texture. Adding, removing or replacing children calls updateBounds. The
 * geometry setters clear cached textures up the parent chain and mark the tree dirty.
 */
package app.engine

open class DisplayContainer : DisplayObject() {
    val children: MutableList<DisplayObject> = ArrayList()
    /**
     * True only while replaceChildren swaps the list. While it is true, updateBounds skips
     * recomputing, so detaching each old child does not resize the container against a half-built
     * list.
     */
    private var updatingChildren: Boolean = false

    override var alpha: Float = 1f
        set(value) {
            if (field != value) {
                field = value
                // Clearing the parent's texture makes any cached ancestor re-render with the new
                // alpha.
                parent?.setTextureHandle(null)
                invalidate(true)
            }
            // Partial transparency is composed through a cached bitmap
            if (value > 0f && value < 1f) {
                if (!isCacheAsBitmap) {
                    isCacheAsBitmap = true
                }
            } else if ((value == 1f || value == 0f) && isCacheAsBitmap) {
                // An alpha of exactly 0 or 1 drops the cache. For example, 0.5 turns caching on,
                // and setting 1 afterwards turns it off, which also frees the texture.
                isCacheAsBitmap = false
            }
        }

    override var height: Float = 0f
        set(value) {
            if (field != value) {
                field = value
                setTextureHandle(null)
                parent?.updateBounds()
                invalidate(true)
            }
        }

    override var rotation: Float = 0f
        set(value) {
            if (field != value) {
                field = value
                invalidate(true)
            }
            // Any rotation that is not a whole multiple of 360 is drawn through the cached
            // texture. For example, 450 gives 90 and turns caching on, while 720 gives 0 and turns
            // it off.
            val mod360: Float = value % 360f
            if (mod360 != 0f && !isCacheAsBitmap) {
                isCacheAsBitmap = true
            } else if (mod360 == 0f && isCacheAsBitmap) {
                isCacheAsBitmap = false
            }
        }

    override var width: Float = 0f
        set(value) {
            if (field != value) {
                field = value
                setTextureHandle(null)
                parent?.updateBounds()
                invalidate(true)
            }
        }

    override var scaleX: Float = 1f
        set(value) {
            if (field != value) {
                field = value
                parent?.updateBounds()
                invalidate(true)
            }
            // A scale other than exactly 1 turns caching on, and exactly 1 turns it off. The check
            // reads only this axis's value.
            if (value != 1f && !isCacheAsBitmap) {
                isCacheAsBitmap = true
            } else if (value == 1f && isCacheAsBitmap) {
                isCacheAsBitmap = false
            }
        }

    override var scaleY: Float = 1f
        set(value) {
            if (field != value) {
                field = value
                parent?.updateBounds()
                invalidate(true)
            }
            if (value != 1f && !isCacheAsBitmap) {
                isCacheAsBitmap = true
            } else if (value == 1f && isCacheAsBitmap) {
                isCacheAsBitmap = false
            }
        }

    override var pivotX: Float = 0.5f
        set(value) {
            if (field != value) {
                field = value
                setTextureHandle(null)
                parent?.updateBounds()
                invalidate(true)
            }
        }

    override var pivotY: Float = 0.5f
        set(value) {
            if (field != value) {
                field = value
                setTextureHandle(null)
                parent?.updateBounds()
                invalidate(true)
            }
        }

    /**
     * The children are copied first because each detach goes through removeChild, which removes
     * the child from the live list being walked.
     */
    fun replaceChildren(newChildrens: List<DisplayObject>) {
        updatingChildren = true
        val copy: MutableList<DisplayObject> = ArrayList()
        for (child in children) {
            copy.add(child)
        }
        for (child in copy) {
            child.detach()
        }
        for (child in newChildrens) {
            // Detaching first takes a new child out of any other container. A child that already
            // sat here was detached in the loop above.
            child.detach()
            child.parent = this
            children.add(child)
        }
        updatingChildren = false
        // Bounds are recomputed once, after the flag is cleared, over the whole new list.
        invalidate(true)
        updateBounds()
    }

    override fun advanceTime(ticks: Float) {
        super.advanceTime(ticks)
        for (child in children) {
            child.advanceTime(ticks)
        }
    }

    open fun updateBounds() {
        val director: Director = Director.instance
        // The stage root always takes the stage's size instead of its children's.
        if (this == director.stage.root) {
            width = director.stage.width
            height = director.stage.height
        } else {
            // With no children, width and height keep their previous values.
            if (!updatingChildren && children.isNotEmpty()) {
                // Union of the children's edges
                var maxRight = -Float.MAX_VALUE
                var maxBottom = -Float.MAX_VALUE
                var minLeft = Float.MAX_VALUE
                var minTop = Float.MAX_VALUE
                for (child in children) {
                    // For example, a child at x 100 with width 40 and pivotX 0.5 spans 80 to 120.
                    val childLeft = child.x - child.width * child.pivotX
                    val childRight = child.x + child.width * (1.0f - child.pivotX)
                    val childTop = child.y - child.height * child.pivotY
                    val childBottom = child.y + child.height * (1.0f - child.pivotY)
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
                // Setting width and height here notifies this container's parent, so the resize
                // passes upward toward the root.
                width = maxRight - minLeft
                height = maxBottom - minTop
            }
        }
    }

    override fun drawContent(matrix: FloatArray) {
        for (child in children) {
            // Fully transparent children are skipped too. Later children in the list draw over
            // earlier ones.
            if (child.isTouchable && child.alpha > 0.0f) {
                child.render(matrix)
            }
        }
    }

    fun addChild(displayObject: DisplayObject) {
        displayObject.detach()
        children.add(displayObject)
        displayObject.parent = this
        updateBounds()
    }

    /**
     * Removing and then adding moves the object to the end of the list, so it draws last, above
     * its siblings.
     */
    fun bringToFront(displayObject: DisplayObject) {
        children.remove(displayObject)
        children.add(displayObject)
    }

    fun removeChild(displayObject: DisplayObject) {
        // Clearing parent marks this container dirty through the parent setter. Bounds then shrink
        // to the remaining children.
        children.remove(displayObject)
        displayObject.parent = null
        updateBounds()
    }

    protected fun isUpdatingChildren(): Boolean {
        return this.updatingChildren
    }

    override fun hitTest(localX: Float, localY: Float): List<DisplayObject> {
        val targets: MutableList<DisplayObject> = ArrayList()
        val bounds: FloatRect = localToContent()
        // The container must itself be hit before any child is tested, so children outside its
        // bounds never report hits. The result lists this container first, then each child's hits
        // in list order.
        if (alpha > 0.0f && isTouchable && localX >= bounds.x - width * pivotX && localX <= bounds.x + width * (1.0f - pivotX) && localY >= bounds.y - height * pivotY && localY <= bounds.y + height * (1.0f - pivotY)) {
            targets.add(this)
        }
        if (targets.size > 0) {
            for (child in children) {
                targets.addAll(child.hitTest(localX, localY))
            }
        }
        return targets
    }
}
