/*
 * Draws one square tile by handing an atlas region, a border region and a padded circle region to
 * the shared tile shader. Construction resolves the shader's handles, builds the three regions and
 * copies each region's four-corner UVs into a direct FloatBuffer. During drawing, bindPosition
 * points one vertex attribute at each buffer and binds the atlas texture to unit 0.
 * setColorUniforms then pushes the region bounds, the number flag and the scaled slice sizes.
 * bindPosition and unbindPosition must run as a pair, because the first leaves no array buffer
 * bound and only the second rebinds the stage's buffer.
 */
package app.ui

import android.opengl.GLES20
import app.engine.AtlasRegion
import app.engine.Color
import app.engine.Director
import app.engine.DisplayContainer
import app.engine.FilledShape
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * A square FilledShape of side size that draws an atlas region through the shared TileShaderProgram,
 * adds a soft-light nine-slice overlay and, when isNumber is set, a circle overlay.
 */
class TexturedSprite(parent: DisplayContainer, size: Float, private val texture: AtlasRegion, private var isNumber: Boolean) :
    FilledShape(parent, 0f, 0f, size, size, Color()) {

    /**
     * Every handle below comes from loadShaderProgram, so the first sprite built registers a
     * TileShaderProgram with the Director and later lookups find that one. These fields initialise
     * before the region and buffer fields, in declaration order.
     */
    private var programId = loadShaderProgram().program
    private var positionLocation = loadShaderProgram().getPositionLocation()
    private var colorLocation = loadShaderProgram().getColorLocation()
    private var alphaLocation = loadShaderProgram().getAlphaLocation()
    private var matrixLocation = loadShaderProgram().getMatrixLocation()
    private var originLocation = loadShaderProgram().getOriginLocation()
    private var sizeLocation = loadShaderProgram().getSizeLocation()
    private var textureCoordLocation = loadShaderProgram().getTextureLocation()
    private var borderCoordLocation = loadShaderProgram().getTextureBorderLocation()
    private var circleCoordLocation = loadShaderProgram().getTextureCircleLocation()
    private var textureUnitLocation = loadShaderProgram().getTextureUnitLocation()
    private var alphaBordersLocation = loadShaderProgram().getAlphaBordersLocation()
    private var textureAlphaBordersLocation = loadShaderProgram().getTextureAlphaBordersLocation()
    private var horizontalSlicesLocation = loadShaderProgram().getHorizontalSlicesLocation()
    private var verticalSlicesLocation = loadShaderProgram().getVerticalSlicesLocation()
    private var verticesLocation = loadShaderProgram().getVerticesLocation()
    private var isNumberLocation = loadShaderProgram().getIsNumberLocation()
    
    /**
     * These overrides give the base FilledShape the tile shader's program and handles in place of
     * its own.
     */
    override val program: Int
        get() = programId

    override val positionHandle: Int
        get() = positionLocation

    override val colorHandle: Int
        get() = colorLocation

    override val alphaHandle: Int
        get() = alphaLocation

    override val mvpMatrixHandle: Int
        get() = matrixLocation

    override val matrixOriginHandle: Int
        get() = originLocation

    override val matrixSizeHandle: Int
        get() = sizeLocation

    override fun bindPosition() {
        super.bindPosition()

        // Unbinding the array buffer makes the pointer calls below read from the client-side
        // FloatBuffers. unbindPosition rebinds stage.bufferIds[0].
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        // Each buffer is rewound first, because glVertexAttribPointer with a Buffer starts reading
        // at the buffer's current position.
        textureBuffer.position(0)
        // componentCount3 is 2, so each vertex reads one u,v pair with an 8-byte stride.
        GLES20.glVertexAttribPointer(textureCoordLocation, componentCount3, GLES20.GL_FLOAT, false, stride3, textureBuffer)
        GLES20.glEnableVertexAttribArray(textureCoordLocation)
        borderBuffer.position(0)
        GLES20.glVertexAttribPointer(borderCoordLocation, componentCount3, GLES20.GL_FLOAT, false, stride3, borderBuffer)
        GLES20.glEnableVertexAttribArray(borderCoordLocation)
        circleBuffer.position(0)
        GLES20.glVertexAttribPointer(circleCoordLocation, componentCount3, GLES20.GL_FLOAT, false, stride3, circleBuffer)
        GLES20.glEnableVertexAttribArray(circleCoordLocation)

        // Set the active texture unit to texture unit 0
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)

        // Bind the texture to this unit
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.textureId)

        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        GLES20.glUniform1i(textureUnitLocation, 0)
    }

    override fun setColorUniforms() {
        super.setColorUniforms()
        GLES20.glUniform4f(alphaBordersLocation, circleTexture.u1, circleTexture.v1, circleTexture.u2, circleTexture.v2)
        if (!isNumber)
            GLES20.glUniform1i(isNumberLocation, 0)
        else
            GLES20.glUniform1i(isNumberLocation, 1)
        GLES20.glUniform4f(textureAlphaBordersLocation, Theme.gameTexture.u1, Theme.gameTexture.v1, Theme.gameTexture.u2, Theme.gameTexture.v2)
        // Converts smallInsets, which are in stage units, into UV offsets inside this region by
        // dividing the region's UV span by the sprite's size. For example, a span of 0.25 over a
        // width of 50 gives an xScale of 0.005, so a 4-unit inset becomes 0.02.
        val textureU = texture.u2 - texture.u1
        val textureV = texture.v2 - texture.v1
        val xScale = textureU / width
        val yScale = textureV / height
        val slices = LayoutMetrics.smallInsets
        GLES20.glUniform3f(horizontalSlicesLocation, slices.left * xScale, slices.horizontalCenter * xScale, slices.right * xScale)
        GLES20.glUniform3f(verticalSlicesLocation, slices.top * yScale, slices.verticalCenter * yScale, slices.bottom * yScale)
        GLES20.glUniform4f(verticesLocation, borderTexture.u1, borderTexture.v1, borderTexture.u2, borderTexture.v2)
    }

    private val componentCount3 = 2
    private val stride3 = componentCount3 * 4
    /**
     * Same origin as cellBorder, sized in pixels: scale 2 and size 48 give 96 by 96. Must stay
     * above borderCoords, which reads it during construction.
     */
    private val borderTexture = AtlasRegion(Theme.cellBorder.atlas, Theme.cellBorder.x, Theme.cellBorder.y,
        (Director.instance.stage.scale * size).toInt(), (Director.instance.stage.scale * size).toInt())
    /**
     * The four u,v pairs follow the same corner order as borderCoords and circleCoords: top left,
     * bottom left, top right, bottom right.
     */
    private val textureCoords = floatArrayOf(
        texture.u1, texture.v1,  // Top left (V2)
        texture.u1, texture.v2,  // Bottom left (V1)
        texture.u2, texture.v1,  // Top right (V4)
        texture.u2, texture.v2
    )
    private val borderCoords = floatArrayOf(
        borderTexture.u1, borderTexture.v1,  // Top left (V2)
        borderTexture.u1, borderTexture.v2,  // Bottom left (V1)
        borderTexture.u2, borderTexture.v1,  // Top right (V4)
        borderTexture.u2, borderTexture.v2
    )

    // Circle region padded out to the texture's size
    private val circleTexture: AtlasRegion = Theme.getCellCircleForScale(size).let { region ->
        val padding = ((texture.width - region.width + 2f * Director.instance.stage.scale).toInt() / 2)
        // The division is on integers after toInt: a 96-pixel texture, a 60-pixel circle and scale
        // 2 give (96 - 60 + 4) / 2 = 20. That padding becomes the offset on both axes and the
        // texture's size becomes the full size, so circleCoords reads the trimmed UVs of the
        // circle inside a texture-sized frame.
        AtlasRegion(region.atlas, region.x, region.y, region.width, region.height, padding, padding, texture.width, texture.height)
    }

    private val circleCoords = floatArrayOf(
        circleTexture.trimmedU1, circleTexture.trimmedV1,  // Top left (V2)
        circleTexture.trimmedU1, circleTexture.trimmedV2,  // Bottom left (V1)
        circleTexture.trimmedU2, circleTexture.trimmedV1,  // Top right (V4)
        circleTexture.trimmedU2, circleTexture.trimmedV2
    )

    /**
     * These are direct, native-order buffers with 4 bytes per float, so eight floats take 32
     * bytes, and GL can read them from client memory.
     */
    private val textureBuffer: FloatBuffer = ByteBuffer.allocateDirect(textureCoords.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
    private val borderBuffer: FloatBuffer = ByteBuffer.allocateDirect(borderCoords.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
    private val circleBuffer: FloatBuffer = ByteBuffer.allocateDirect(circleCoords.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()

    /**
     * This block runs after every property initializer above it, so all three arrays already
     * exist. Each buffer is rewound after put, because put leaves the position at the end.
     */
    init {
        textureBuffer.put(textureCoords)
        textureBuffer.position(0)
        borderBuffer.put(borderCoords)
        borderBuffer.position(0)
        circleBuffer.put(circleCoords)
        circleBuffer.position(0)
    }

    /**
     * Returns the TileShaderProgram registered with the Director. If none is found, it creates one
     * and registers it so that later lookups can find it.
     */
    private fun loadShaderProgram(): TileShaderProgram {
        return Director.instance.findShader(TileShaderProgram::class) ?: run {
            val client = TileShaderProgram()
            Director.instance.addShader(client)
            client
        }
    }

    /**
     * Disables the three UV attributes that bindPosition enabled and rebinds stage.bufferIds[0],
     * which bindPosition had replaced with 0 for the client-side pointers.
     */
    override fun unbindPosition() {
        super.unbindPosition()
        GLES20.glDisableVertexAttribArray(textureCoordLocation)
        GLES20.glDisableVertexAttribArray(borderCoordLocation)
        GLES20.glDisableVertexAttribArray(circleCoordLocation)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, Director.instance.stage.bufferIds[0])
    }
}
