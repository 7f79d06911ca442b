/*
 * Draws a FilledShape with a white base color whose fill comes from an atlas region tiled by
 * NinePatchShaderProgram. The region is always rebuilt at the current width and height times the
 * stage scale, and its four corner coordinates live in a direct FloatBuffer. During a draw,
 * bindPosition points a_Texture at that client buffer and binds the atlas to unit 0,
 * setColorUniforms turns the slice sizes into texture units, and unbindPosition disables the
 * attribute and rebinds the stage's shared buffer. Resizing or calling setTexture refreshes the
 * region and coordinates and invalidates the shape.
 */
package app.engine

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Textured shape whose region Slices splits into three columns and three rows; the shader gets the
 * slice sizes in texture coordinates.
 */
open class NinePatchSprite(
        parent: DisplayContainer?,
        x: Float,
        y: Float,
        width: Float,
        height: Float,
        texture: AtlasRegion,
        private val slices: Slices
) : FilledShape(parent, x, y, width, height, Color(255, 255, 255, 1f)){
    /**
     * Holds the region cut to the shape's size in pixels; it is first assigned in init and later
     * replaced by setTexture.
     */
    private var texture: AtlasRegion

    /** Named form: size, region and insets, with the position last and 0 by default. */
    constructor(parent: DisplayContainer?, width: Float, height: Float, texture: AtlasRegion, insets: Slices, x: Float = 0f, y: Float = 0f) :
            this(parent, x, y, width, height, texture, insets)

    /**
     * Backing field for width, seeded from the constructor argument; the setter skips all work
     * when the value is unchanged.
     */
    private var width3 = width
    override var width: Float
        get() = width3
        set(value) {
            if (width3 != value) {
                this.width3 = value
                // The region is rebuilt in pixels at stage scale, e.g. width 100 at scale 2 gives
                // 200 px; width already reads the new value here.
                texture?.let { texture ->
                    setTexture(
                            AtlasRegion(
                                    texture.atlas,
                                    texture.x,
                                    texture.y,
                                    ((width * Director.instance.stage.scale)).toInt(),
                                    ((height * Director.instance.stage.scale)).toInt()
                            )
                    )
                }
                invalidate(true)
            }
        }

    /**
     * Backing field for height, with the same rules as width3.
     */
    private var height3 = height

    override var height: Float
        get() = height3
        set(value) {
            if (height3 != value) {
                this.height3 = value
                // Same rebuild as for width, so both sides follow the current size.
                texture?.let { texture ->
                    setTexture(
                        AtlasRegion(
                            texture.atlas,
                            texture.x,
                            texture.y,
                            ((width * Director.instance.stage.scale)).toInt(),
                            ((height * Director.instance.stage.scale)).toInt()
                        )
                    )
                }
                invalidate(true)
            }
        }

    /**
     * The program id and the handles below are copied once from the shared shader program while
     * the sprite is built, so the overridden getters return fixed values.
     */
    private val programId = this.shaderProgram.program
    override val program: Int
        get() = programId

    private val positionLocation = shaderProgram.positionLocation
    override val positionHandle: Int
        get() = positionLocation

    private val colorLocation = shaderProgram.colorLocation
    override val colorHandle: Int
        get() = colorLocation
    private val alphaLocation = shaderProgram.alphaLocation
    override val alphaHandle: Int
        get() = alphaLocation
    private val mvpMatrixLocation = shaderProgram.mvpMatrixLocation
    override val mvpMatrixHandle: Int
        get() = mvpMatrixLocation
    private val matrixOriginLocation = shaderProgram.matrixOriginLocation
    override val matrixOriginHandle: Int
        get() = matrixOriginLocation
    private val matrixSizeLocation = shaderProgram.matrixSizeLocation
    override val matrixSizeHandle: Int
        get() = matrixSizeLocation
    /**
     * The nine-patch-only locations are open so a subclass may substitute its own; bindPosition
     * and setColorUniforms read these properties rather than the shader program.
     */
    open val textureCoordLocation = shaderProgram.textureCoordLocation
    open val textureUnitLocation = shaderProgram.textureUnitLocation
    open val horizontalSlicesLocation = shaderProgram.horizontalSlicesLocation
    open val verticalSlicesLocation = shaderProgram.verticalSlicesLocation
    open val textureRectLocation = shaderProgram.verticesLocation
    /**
     * Runs after the draw: disabling a_Texture here keeps a later draw from reading a pointer into
     * this sprite's FloatBuffer, and the stage buffer is bound again because bindPosition set
     * GL_ARRAY_BUFFER to 0.
     */
    override fun unbindPosition() {
        super.unbindPosition()
        GLES20.glDisableVertexAttribArray(textureCoordLocation)
        // Rebind the stage's shared vertex buffer

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, Director.instance.stage.bufferIds[0])
    }

    /**
     * Looked up on every access: one NinePatchShaderProgram is shared through the director, created and
     * registered on first use. The handles above read it once at construction.
     */
    private val shaderProgram: NinePatchShaderProgram
        get() {
            val director = Director.instance
            var shaderProgram = director.findShader(
                    NinePatchShaderProgram::class
            )
            // The first sprite to ask creates and registers the program, which compiles shaders,
            // so this must run on the GL thread; later sprites find it with findShader.
            if (shaderProgram == null) {
                shaderProgram = NinePatchShaderProgram()
                director.addShader(shaderProgram)
            }
            return shaderProgram
        }

    // Texture coords will change when setTexture is called.
    private val coordsPerVertex = 2
    /**
     * Two floats of 4 bytes per vertex, so the stride is 8 bytes.
     */
    private val textureCoordStride = 2 * 4

    /**
     * Four corners as (u, v) pairs, 8 floats. This uses the constructor's texture argument,
     * because the texture property is set only in init below.
     */
    private val textureCoords = AtlasRegion(
            texture.atlas,
            texture.x,
            texture.y,
            (width * Director.instance.stage.scale).toInt(),
            (height * Director.instance.stage.scale).toInt()
    ).let { region ->
        floatArrayOf(
                region.u1, region.v1, region.u1, region.v2,
                region.u2, region.v1, region.u2, region.v2
        )
    }

    private val textureCoordBuffer: FloatBuffer

    /**
     * super.bindPosition runs before GL_ARRAY_BUFFER is set to 0, so any pointer it sets up is
     * taken while the previous buffer is still bound.
     */
    override fun bindPosition() {
        super.bindPosition()
        // With no GL_ARRAY_BUFFER bound, the pointer below reads from the client-side FloatBuffer;
        // unbindPosition rebinds the stage buffer afterwards.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        textureCoordBuffer.position(0)
        // Each vertex takes two unnormalized floats, 8 bytes apart, starting at the buffer's first
        // float.
        GLES20.glVertexAttribPointer(
                textureCoordLocation,
                coordsPerVertex,
                GLES20.GL_FLOAT,
                false,
                textureCoordStride,
                textureCoordBuffer
        )
        GLES20.glEnableVertexAttribArray(textureCoordLocation)
        // Unit 0 here must match the 0 given to the sampler uniform.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.textureId)
        GLES20.glUniform1i(textureUnitLocation, 0)
    }

    /**
     * The slice ratios are recomputed on every call, because width, height and the region can all
     * change between draws.
     */
    override fun setColorUniforms() {
        super.setColorUniforms()
        // Converts slice sizes from display units to texture coordinates: a u span of 0.5 over
        // width 100 gives 0.005, so a left slice of 10 becomes 0.05.
        val horizontalRatio = (this.texture.u2 - this.texture.u1) / width
        // Same conversion for rows: a v span of 0.2 over height 40 gives 0.005 per unit, so a top
        // slice of 8 becomes 0.04.
        val verticalRatio = (this.texture.v2 - this.texture.v1) / height
        GLES20.glUniform3f(horizontalSlicesLocation, slices.left * horizontalRatio, slices.horizontalCenter * horizontalRatio, slices.right *
                horizontalRatio)
        GLES20.glUniform3f(verticalSlicesLocation, slices.top * verticalRatio, slices.verticalCenter * verticalRatio, slices.bottom * verticalRatio)
        // The region bounds go in as u1, v1, u2, v2, which the shader reads as r, g, b and a when
        // deciding which slice a coordinate falls in.
        GLES20.glUniform4f(textureRectLocation, this.texture.u1, this.texture.v1, this.texture.u2, this.texture.v2)
    }

    /**
     * Replaces the region only when value differs from the current one, then rewrites the eight
     * coordinates in the layout textureCoords started with and refills the GL buffer.
     */
    fun setTexture(value: AtlasRegion) {
        if (this.texture != value) {
            // Only atlas, x and y come from value; the size always follows the current width and
            // height at stage scale.
            this.texture = AtlasRegion(
                value.atlas,
                value.x,
                value.y,
                ((width * Director.instance.stage.scale)).toInt(),
                ((height * Director.instance.stage.scale)).toInt()
            )
            textureCoords[0] = texture.u1
            textureCoords[1] = texture.v1
            textureCoords[2] = texture.u1
            textureCoords[3] = texture.v2
            textureCoords[4] = texture.u2
            textureCoords[5] = texture.v1
            textureCoords[6] = texture.u2
            textureCoords[7] = texture.v2
            // put advances the buffer position, so it is reset before the next draw reads from the
            // start.
            textureCoordBuffer.put(textureCoords)
            textureCoordBuffer.position(0)
            invalidate(true)
        }
    }

    /**
     * Runs after the property initializers declared above it, so textureCoords is already filled
     * and ready to copy into the new buffer.
     */
    init {
        this.texture = AtlasRegion(
                texture.atlas,
                texture.x,
                texture.y,
                (width * Director.instance.stage.scale).toInt(),
                (height * Director.instance.stage.scale).toInt()
        )
        // 8 floats of 4 bytes give 32 bytes, allocated direct and in native order so GL can read
        // them.
        textureCoordBuffer = ByteBuffer.allocateDirect(textureCoords.size * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer()
        textureCoordBuffer.put(textureCoords)
        textureCoordBuffer.position(0)
    }

    /**
     * Slice sizes are in the same display units as width and height, and setColorUniforms scales
     * them to texture coordinates; horizontalCenter and verticalCenter give the span that repeats.
     */
    data class Slices(val left: Float, val horizontalCenter: Float, val right: Float, val top: Float, val verticalCenter: Float, val bottom: Float)
}
