/*
 * Draws a rectangle filled with one color as a display-list node, sharing a single ColorProgram
 * registered with Director. The constructor copies that program and its locations into open
 * fields, sets geometry and joins the parent. Each frame, drawContent binds the program only if
 * another is current, enables the position attribute, uploads color, opacity and matrix uniforms,
 * draws a four-vertex strip and disables the attribute. Subclasses can override any step or
 * handle.
 */
package app.engine

import android.opengl.GLES20

open class FilledShape(parent: DisplayContainer?, x: Float, y: Float, width: Float, height: Float, fillColor: Color): DisplayObject() {
    open val program: Int

    open val positionHandle: Int
    open val colorHandle: Int
    open val alphaHandle: Int
    open val mvpMatrixHandle: Int
    open val matrixOriginHandle: Int
    open val matrixSizeHandle: Int

    /**
     * The != comparison makes setting an equal color a no-op; a real change invalidates the object
     * and clears its texture handle.
     */
    var fillColor: Color = fillColor
    set(value) {
        if (field != value) {
            field = value
            this.invalidate(true)
            this.setTextureHandle(null)
        }
    }

    init {
        val colorProgram = colorProgram
        this.program = colorProgram.program

        this.positionHandle = colorProgram.position
        this.colorHandle = colorProgram.color
        this.alphaHandle = colorProgram.alpha
        this.mvpMatrixHandle = colorProgram.mvpMatrix
        this.matrixOriginHandle = colorProgram.matrixOrigin
        this.matrixSizeHandle = colorProgram.matrixSize

        this.parent = parent
        this.x = x
        this.y = y
        this.width = width
        this.height = height

        // Joining the parent comes last, after program, handles and geometry are already set.
        parent?.addChild(this)
    }

    // Shared color program, created and registered on first use
    private val colorProgram: ColorProgram
        get() {
            // Each read of colorProgram repeats this lookup, which is why init copies it into a
            // local once. The first shape constructed creates and registers the program, so
            // construction needs a current GL context.
            val program = Director.findShader(ColorProgram::class)

            return if (program == null) {
                val colorProgram = ColorProgram()
                Director.addShader(colorProgram)
                colorProgram
            } else
                program
        }

    override fun drawContent(matrix: FloatArray) {
        super.drawContent(matrix)

        useProgram()
        bindPosition()
        setColorUniforms()
        applyUniforms(matrix)
        drawQuad()
        unbindPosition()
    }

    open fun applyUniforms(matrix: FloatArray) {
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, matrix, 0)
        val origin = getBounds(global = true)
        // When cached as a bitmap, the origin is (0,0) and the size (1,1), so the shader's matrix
        // equals the given MVP. Otherwise global bounds at x 10, y 20 with size 50 by 30 send
        // origin (20, -40) and size (50, 30).
        val originParams: Point = when (isCacheAsBitmap) {
            true -> Point(
                0.0f,
                0.0f
            )
            false -> Point(
                2.0f * origin.x,
                -2.0f * origin.y
            )
        }
        GLES20.glUniform2f(matrixOriginHandle, originParams.x, originParams.y)
        val objectSizeParams: Point = when (isCacheAsBitmap) {
            true -> Point(1.0f, 1.0f)
            false -> Point(this.width, this.height)
        }
        GLES20.glUniform2f(matrixSizeHandle, objectSizeParams.x, objectSizeParams.y)
    }

    open fun bindPosition() {
        GLES20.glEnableVertexAttribArray(positionHandle)
        // Three floats per vertex, tightly packed from offset 0 of the array buffer bound at draw
        // time.
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, 0)
    }

    open fun useProgram() {
        // Switch programs only when another one is bound
        if (Director.stage.currentProgram != this.program) {
            GLES20.glUseProgram(this.program)
            // Any code that calls glUseProgram without updating currentProgram leaves this check
            // stale, so a later shape can draw with the wrong program.
            Director.stage.currentProgram = this.program
        }
    }

    open fun setColorUniforms() {
        val programColor = this.fillColor
        GLES20.glUniform4f(
            colorHandle,
            programColor.redNormalized,
            programColor.greenNormalized,
            programColor.blueNormalized,
            programColor.alpha
        )
        GLES20.glUniform1f(alphaHandle, this.alpha)
    }

    open fun unbindPosition() {
        GLES20.glDisableVertexAttribArray(positionHandle)
    }

    open fun drawQuad() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }
}
