/*
 * Draws a rectangle filled with an atlas region. It reuses its parent shape's rectangle drawing
 * and adds texture coordinates, texture binding and clipping borders. Every instance uses a
 * BorderedTextureShaderProgram registered with the Director and hands its locations to the parent
 * through the overridden handle properties. Texture coordinates live in a client-side float buffer
 * that bindPosition points GL at and that setTexture rewrites.
 */
package app.engine

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * A shape drawn with a region of a texture.
 */
open class TextureSprite (container: DisplayContainer?, x: Float, y: Float, width: Float, height:Float, texture: AtlasRegion):FilledShape(container, x, y, width, height, Color(255,255,255, 1f)) {
    
    private var programId: Int = sharedProgram().program
    private var positionHandle2: Int = sharedProgram().positionAttrib
    private var colorHandle2: Int = sharedProgram().colorUniform
    private var alphaHandle2: Int = sharedProgram().alphaUniform
    private var mvpMatrixHandle2: Int = sharedProgram().mvpMatrixUniform
    private var matrixOriginHandle2: Int = sharedProgram().matrixOriginUniform
    private var matrixSizeHandle2: Int = sharedProgram().matrixSizeUniform

    private var texCoordHandle: Int = sharedProgram().texCoordAttrib
    private var textureUnitHandle: Int = sharedProgram().textureUnitUniform
    private var alphaBordersHandle: Int = sharedProgram().alphaBordersUniform

    private var texture:AtlasRegion = texture
        private set

    /**
     * Two floats per texture coordinate, so the stride between consecutive coordinates is 2 * 4 =
     * 8 bytes.
     */
    private val vertexCount: Int = 2
    private val vertexStride: Int = vertexCount * 4

    /**
     * Trimmed corners in the order (u1, v1), (u1, v2), (u2, v1), (u2, v2), giving four pairs.
     */
    private val vertices2 = floatArrayOf(texture.trimmedU1,texture.trimmedV1,
        texture.trimmedU1,texture.trimmedV2,
        texture.trimmedU2,texture.trimmedV1,
        texture.trimmedU2,texture.trimmedV2)

    // Texture coordinate buffer
    private val vertexBuffer2: FloatBuffer = ByteBuffer.allocateDirect(vertices2.size * 4)
        .order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
            put(vertices2)
            position(0)
        }

    /**
     * Returns the program the Director has registered for this class, creating and registering one
     * if none exists, so sprites reuse one linked program instead of compiling their own.
     */
    private fun sharedProgram(): BorderedTextureShaderProgram
    {
        val director = Director.instance
        return director.findShader(BorderedTextureShaderProgram::class)
            ?: BorderedTextureShaderProgram().also{director.addShader(it)}
    }
    /**
     * Sizes the sprite from the region's original pixel size divided by the stage scale: a 128 by
     * 64 region at scale 2 gives a 64 by 32 sprite.
     */
    constructor(parent: DisplayContainer?, region: AtlasRegion): this(parent, 0f, 0f, region.originalWidth/Director.instance.stage.scale, region.originalHeight/Director.instance.stage.scale, region)
    constructor(container: DisplayContainer?, x: Float, y: Float, texture: AtlasRegion):
            this(container, x, y, texture.originalWidth/Director.instance.stage.scale, texture.originalHeight/Director.instance.stage.scale, texture)

    /**
     * Restores the stage's first buffer as the array buffer after bindPosition bound 0, and
     * unbinds the texture.
     */
    override fun unbindPosition() {
        super.unbindPosition()
        GLES20.glDisableVertexAttribArray(getTexCoordHandle())
        GLES20.glBindBuffer(GLES20. GL_ARRAY_BUFFER, Director.instance.stage.bufferIds[0])
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
    }

    override fun bindPosition() {
        super.bindPosition()
        // Unbind the array buffer so texture coordinates are read from client memory
        GLES20.glBindBuffer(GLES20. GL_ARRAY_BUFFER, 0)
        // The attribute pointer reads from the buffer's current position, so the position is reset
        // to the first coordinate before the call.
        vertexBuffer2.position(0)
        GLES20.glVertexAttribPointer(getTexCoordHandle(), vertexCount, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer2)
        GLES20.glEnableVertexAttribArray(getTexCoordHandle())

        //bind texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.textureId)
        GLES20.glUniform1i(getTextureUnitHandle(), 0)
    }

    override fun setColorUniforms() {
        super.setColorUniforms()
        //set alpha borders
        GLES20.glUniform4f(getAlphaBordersHandle(), texture.u1, texture.v1, texture.u2, texture.v2)
    }

    fun setTexture(value: AtlasRegion)
    {
        if(texture != value)
        {
            texture = value
            vertices2[0] = value.trimmedU1
            vertices2[1] = texture.trimmedV1
            vertices2[2] = texture.trimmedU1
            vertices2[3] = texture.trimmedV2
            vertices2[4] = texture.trimmedU2
            vertices2[5] = texture.trimmedV1
            vertices2[6] = texture.trimmedU2
            vertices2[7] = texture.trimmedV2
            // put writes from the current position, which every use leaves at 0, so it overwrites
            // all eight floats; the reset that follows keeps the position at 0 for bindPosition.
            vertexBuffer2.put(vertices2)
            vertexBuffer2.position(0)
            setWidth(texture.originalWidth/Director.instance.stage.scale)
            setHeight(texture.originalHeight/Director.instance.stage.scale)
            invalidate(true)
        }
    }

    fun getTexture(): AtlasRegion {
        return texture
    }

    /**
     * These overrides give the parent shape the shared bordered program and its locations in place
     * of its own.
     */
    override val alphaHandle: Int get() {
        return alphaHandle2
    }

    override val colorHandle: Int get() {
        return colorHandle2
    }

    override val mvpMatrixHandle: Int get() {
        return mvpMatrixHandle2
    }

    override val matrixOriginHandle: Int get() {
        return matrixOriginHandle2
    }

    override val matrixSizeHandle: Int get() {
        return matrixSizeHandle2
    }

    override val positionHandle: Int get() {
        return positionHandle2
    }

    override val program: Int get() {
        return programId
    }

    open fun getTexCoordHandle(): Int{ return texCoordHandle}
    open  fun getTextureUnitHandle(): Int { return textureUnitHandle}
    open fun getAlphaBordersHandle(): Int { return alphaBordersHandle}

}
