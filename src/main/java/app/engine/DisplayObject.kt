/*
 * Base node of the 2D scene graph. It holds position, size, pivot, scale, rotation, alpha and a
 * touchable flag, and turns them into stage-space bounds, hit tests and OpenGL ES 2.0 drawing.
 * Each geometry setter marks the object dirty, lets the parent recompute bounds, and through
 * setTextureHandle(null) frees the cached texture of this node and of every ancestor. With
 * isCacheAsBitmap set, render draws drawContent once into an off-screen texture and then draws
 * that texture as a quad through a shared TextureShaderProgram; otherwise it calls drawContent
 * directly.
 */
package app.engine

import android.opengl.GLES20
import android.opengl.Matrix
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI

open class DisplayObject : EventDispatcher() {
    private val componentCount: Int = 2
    private val stride: Int = componentCount * 4
    /**
     * Four (u, v) pairs of the unit square, ordered for a four-vertex triangle strip and used as
     * texture coordinates.
     */
    private val vertices: FloatArray = floatArrayOf(0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f)
    /**
     * A direct buffer in native byte order, as client-side vertex arrays need, rewound to 0 so
     * reads start at the first pair.
     */
    private val vertexBuffer: Buffer = (ByteBuffer.allocateDirect(vertices.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(vertices) as Buffer).position(0)
    var isCacheAsBitmap: Boolean = false
        set(value) {
            if (field != value) {
                field = value
            }
            // The texture is dropped on every assignment, even an unchanged one, and
            // setTextureHandle also clears every ancestor's texture.
            setTextureHandle(null)
        }

    /**
     * GL name of the cached off-screen texture. Null means that a caching object re-renders its
     * content on the next render call.
     */
    private var textureHandle: Int? = null
    final var isTouchable: Boolean = true
        set(value) {
            if (field != value) {
                field = value
                // Clearing the parent's texture makes a cached ancestor redraw without or with
                // this object.
                parent?.setTextureHandle(null)
                invalidate(true)
            }
        }

    open var alpha: Float = 1f
        set(value) {
            if (field != value) {
                field = value
                parent?.setTextureHandle(null)
                invalidate(true)
            }
        }

    open var rotation: Float = 0f
        set(value) {
            if (field != value) {
                field = value
                invalidate(true)
            }
        }

    open var scaleX: Float = 1f
        set(value) {
            if (field != value) {
                field = value
                parent?.updateBounds()
                invalidate(true)
            }
        }

    open var scaleY: Float = 1f
        set(value) {
            if (field != value) {
                field = value
                parent?.updateBounds()
                invalidate(true)
            }
        }

    /**
     * Pivot is a fraction of the size: 0.5 anchors x and y at the centre, 0 at the left or top
     * edge.
     */
    open val pivotX: Float = 0.5f
    open val pivotY: Float = 0.5f
    final var x: Float = 0f
        set(value) {
            if (field != value) {
                field = value
                parent?.updateBounds()
                invalidate(true)
            }
        }

    final var y: Float = 0f
        set(value) {
            if (field != value) {
                field = value
                parent?.updateBounds()
                invalidate(true)
            }
        }

    open var width: Float = 0f
        set(value) {
            if (field != value) {
                field = value
                setTextureHandle(null)
                parent?.updateBounds()
                invalidate(true)
            }
        }

    open var height: Float = 0f
        set(value: Float) {
            if (field != value) {
                field = value
                setTextureHandle(null)
                parent?.updateBounds()
                invalidate(true)
            }
        }

    var parent: DisplayContainer? = null
        set(value) {
            // The old and new parents are both marked dirty, so each redraws its changed child
            // list.
            if (field != value) {
                field?.invalidate(true)
                field = value
                value?.invalidate(true)
            }
        }

    open val isDirty: Boolean
        get() = dirty

    private var dirty: Boolean = true
    /**
     * Shader handles stay -1 until the first cached render copies them from the shared program.
     */
    private var programHandle: Int = -1
    private var positionAttribute: Int = -1
    private var alphaUniform: Int = -1
    private var rotationUniform: Int = -1
    private var matrixUniform: Int = -1
    private var offsetUniform: Int = -1
    private var sizeUniform: Int = -1
    private var texCoordAttribute: Int = -1
    private var textureUniform: Int = -1
    /**
     * For example, y 100 with height 40 and pivotY 0.5 gives a bottom of 120, and setting bottom
     * to 120 puts y back at 100.
     */
    var bottom: Float
        get() = y + height * (1f - pivotY)
        set(value) {
            y = value - height * (1f - pivotY)
        }

    var left: Float
        get() = x - width * pivotX
        set(value) {
            x = value + width * pivotX
        }

    var right: Float
        get() = x + width * (1f - pivotX)
        set(value) {
            x = value - width * (1f - pivotX)
        }

    var top: Float
        get() = y - height * pivotY
        set(value) {
            y = value + height * pivotY
        }

    /**
     * Looks up the shared program on the Director, and creates and registers it on first use, so
     * every cached object reuses one program.
     */
    private val renderCache: TextureShaderProgram
        get() {
            val director: Director = Director.instance
            var cache: TextureShaderProgram? = director.findShader(TextureShaderProgram::class)
            if (cache == null) {
                cache = TextureShaderProgram()
                director.addShader(cache)
            }
            return cache
        }

    open fun advanceTime(ticks: Float) {
    }

    /**
     * Adds each ancestor's x and y to this object's position. Width and height are replaced by
     * each visited ancestor's size in turn. For example, an object at x 10 inside a parent at x
     * 100 gets 110.
     */
    fun localToContent(offsetX: Float = 0f, offsetY: Float = 0f, cacheable: Boolean = false): FloatRect {
        var p: DisplayContainer?
        val bounds: FloatRect = FloatRect(x + offsetX, y + offsetY, width, height)
        p = parent
        // Stops at the nearest ancestor that renders into its own cached texture
        while (p != null && (!cacheable || !p.isCacheAsBitmap)) {
            bounds.x = bounds.x + p.x
            bounds.y = bounds.y + p.y
            bounds.width = p.width
            bounds.height = p.height
            p = p.parent
        }
        // Inside a cached ancestor, the position is shifted by that ancestor's pivot offset
        // instead of its x and y, which makes it relative to the texture. For example, a width of
        // 200 with pivotX 0.5 adds 100.
        if (p != null && cacheable && p.isCacheAsBitmap) {
            bounds.x = bounds.x + p.width * p.pivotX
            bounds.y = bounds.y + p.height * p.pivotY
            bounds.width = p.width
            bounds.height = p.height
        }
        return bounds
    }

    open fun drawContent(matrix: FloatArray) {
    }

    /**
     * Deletes the previous GL texture when the handle changes, so a GL context must be current
     * then. It then clears every ancestor's handle, since a cached ancestor's texture holds this
     * object's pixels.
     */
    fun setTextureHandle(value: Int?) {
        if (textureHandle != value) {
            val it = textureHandle
            if (it != null) {
                GLES20.glDeleteTextures(1, intArrayOf(it), 0)
            }
            textureHandle = value
        }
        parent?.setTextureHandle(null)
    }

    /**
     * Dirty spreads upward only when set to true, and stops at the first ancestor that is already
     * dirty. Clearing it with false touches only this object.
     */
    open fun invalidate(needsRedraw: Boolean) {
        val p: DisplayContainer?
        if (this.dirty != needsRedraw) {
            this.dirty = needsRedraw
        }
        p = parent
        if (p != null && needsRedraw && !p.isDirty) {
            p.invalidate(true)
        }
    }

    fun setPosition(value: Point) {
        x = value.x
        y = value.y
    }

    fun detach() {
        val p = parent
        p?.removeChild(this)
    }

    open fun render(matrix: FloatArray) {
        // The dirty flag is cleared before drawing, so changes made during drawContent mark the
        // object again.
        invalidate(false)
        if (isCacheAsBitmap) {
            val director = Director.instance
            // Renders the content once into an off-screen texture
            if (director.stage.scale != 0.0f && width > 0.0f && height > 0.0f && textureHandle == null) {
                val buffers = IntArray(1)
                GLES20.glGenFramebuffers(1, buffers, 0)
                val frameBufferId = buffers[0]
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId)
                val texBuffers = IntArray(1)
                GLES20.glGenTextures(1, texBuffers, 0)
                val tex = texBuffers[0]
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex)
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
                // The texture is the object's size in surface pixels. For example, a width of 100
                // at stage scale 2 gives 200 pixels.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                        (width * director.stage.scale).toInt(),
                        (height * director.stage.scale).toInt(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, tex, 0)
                GLES20.glViewport(0, 0,
                        (width * director.stage.scale).toInt(),
                        (height * director.stage.scale).toInt())
                GLES20.glClearColor(0f, 0f, 0f, 0f)
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                val fullMatrix = FloatArray(16)
                Matrix.setIdentityM(fullMatrix, 0)
                // The translation runs in the scaled space, so it shifts by (-1, 1) after dividing
                // content coordinates by the object's size.
                Matrix.scaleM(fullMatrix, 0, 1.0f / width, 1.0f / height, 1.0f)
                Matrix.translateM(fullMatrix, 0, -width, height, 0f)
                drawContent(fullMatrix)
                // Storing the handle also clears ancestor textures, so they re-render with this
                // result.
                setTextureHandle(tex)
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
                GLES20.glDeleteFramebuffers(1, buffers, 0)
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
                // Restores the default framebuffer and the full surface viewport, so later draws
                // go to the screen.
                GLES20.glViewport(0, 0, director.stage.getSurfaceWidth(), director.stage.getSurfaceHeight())
            }

            // The handles are fetched once per object and then reused.
            if (programHandle == -1) {
                val cache: TextureShaderProgram = renderCache
                programHandle = cache.program
                positionAttribute = cache.positionAttrib
                alphaUniform = cache.alphaUniform
                rotationUniform = cache.rotationUniform
                matrixUniform = cache.mvpMatrixUniform
                offsetUniform = cache.matrixOriginUniform
                sizeUniform = cache.matrixSizeUniform
                texCoordAttribute = cache.texCoordAttrib
                textureUniform = cache.textureUnitUniform
            }

            val director2 = Director.instance
            // The stage records the bound program, so glUseProgram runs only when the program
            // changes.
            if (director2.stage.currentProgram != programHandle) {
                GLES20.glUseProgram(programHandle)
                director2.stage.currentProgram = programHandle
            }
            GLES20.glEnableVertexAttribArray(positionAttribute)
            GLES20.glVertexAttribPointer(positionAttribute, 3, GLES20.GL_FLOAT, false, 0, 0)
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
            vertexBuffer.position(0)
            GLES20.glVertexAttribPointer(texCoordAttribute, componentCount, GLES20.GL_FLOAT, false, stride, vertexBuffer)
            GLES20.glEnableVertexAttribArray(texCoordAttribute)
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle ?: -1)
            GLES20.glUniform1i(textureUniform, 0)
            GLES20.glUniform1f(alphaUniform, alpha)
            // Converts degrees to radians; for example, 90 gives about 1.5708, and zero is passed
            // straight through.
            val cacheRotation: Float = if (rotation == 0.0f) rotation else (rotation / 180.0f * PI).toFloat()
            GLES20.glUniform1f(rotationUniform, cacheRotation)
            GLES20.glUniformMatrix4fv(matrixUniform, 1, false, matrix, 0)
            val pos: FloatRect = localToContent(cacheable = true)
            // The pivot term moves the quad centre. For example, pivot 0.5 adds nothing, while
            // pivot 0 with width 100 adds 50 before doubling. Y is negated because stage y grows
            // downward.
            var x: Float = 2.0f * (pos.x + width * (0.5f - pivotX))
            var y: Float = -2.0f * (pos.y + height * (0.5f - pivotY))
            val offset: Point = Point(x, y)
            GLES20.glUniform2f(offsetUniform, offset.x, offset.y)
            // Scale applies only to the drawn quad, so the cached texture keeps the unscaled size.
            val size: Point = Point(width * scaleX, height * scaleY)
            GLES20.glUniform2f(sizeUniform, size.x, size.y)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            GLES20.glDisableVertexAttribArray(positionAttribute)
            GLES20.glDisableVertexAttribArray(texCoordAttribute)
            // Rebinds the stage's first buffer, which was unbound above for the client-side
            // texture coordinates.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, director2.stage.bufferIds[0])
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        } else {
            drawContent(matrix)
        }
    }

    /**
     * Tests the point against the stage-space rectangle around the pivot. For example, x 100 with
     * width 40 and pivotX 0.5 accepts localX from 80 to 120 inclusive. The list is empty when the
     * object is hidden, fully transparent or missed.
     */
    open fun hitTest(localX: Float, localY: Float): List<DisplayObject> {
        val targets: MutableList<DisplayObject> = mutableListOf<DisplayObject>()
        val bounds: FloatRect = localToContent()
        if (alpha > 0.0f && isTouchable && localX >= bounds.x - width * pivotX && localX <= bounds.x + width * (1.0f - pivotX) && localY >= bounds.y - height * pivotY && localY <= bounds.y + height * (1.0f - pivotY)) {
            targets.add(this)
        }
        return targets
    }

    fun moveToFront() {
        parent?.bringToFront(this)
        invalidate(true)
    }

    /**
     * Stage bounds; with global set, measured from the nearest cached ancestor's texture instead,
     * as drawing into that texture needs.
     */
    fun getBounds(global: Boolean = false): FloatRect = localToContent(cacheable = global)

    /**
     * Same result as getBounds with global unset.
     */
    fun bounds(): FloatRect = localToContent()

    /** Shows or hides this object through its touchable flag, which also gates drawing. */
    fun setVisible(visible: Boolean) {
        isTouchable = visible
    }
}
