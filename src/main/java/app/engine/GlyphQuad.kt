/*
 * Draws a sprite from an atlas frame with the MsdfTextProgram shared through the director. Each
 * attribute and uniform location is read once at construction, and the handle overrides hand them
 * to TextureSprite so its drawing code binds this program. setColorUniforms adds the atlas size
 * and the quad's pixel size to the base uniforms.
 */
package app.engine

import android.opengl.GLES20

open class GlyphQuad(
    parent: DisplayContainer?,
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    glyph: AtlasFrame,
) : TextureSprite(parent, x, y, width, height, glyph.region) {
    /**
     * Each initializer calls sharedProgram, so the first one creates and registers the program and
     * the rest find it in the director.
     */
    private val programId = sharedProgram().program

    private val positionLocation = sharedProgram().position

    private val colorLocation = sharedProgram().color

    private val alphaLocation = sharedProgram().alpha

    private val mvpMatrixLocation = sharedProgram().mvpMatrix

    private val matrixOriginLocation = sharedProgram().matrixOrigin

    private val matrixSizeLocation = sharedProgram().matrixSize

    private val texCoordLocation = sharedProgram().texCoord

    private val textureUnitLocation = sharedProgram().textureUnit

    private val alphaBordersLocation = sharedProgram().alphaBorders

    private val textureSizeLocation = sharedProgram().textureSize

    private val objectSizeLocation = sharedProgram().objectSize

    // Shared program registered with the director, created on first use.
    private fun sharedProgram(): MsdfTextProgram {
        val director = Director.getInstance()
        var program = director.findShader(MsdfTextProgram::class)
        if (program == null) {
            program = MsdfTextProgram()
            director.addShader(program)
        }
        return program
    }

    /**
     * Base uniforms are set first. The atlas size goes to the texture-size uniform, and the size is
     * converted to pixels: width 20 at density 2.5 gives 50.
     */
    override fun setColorUniforms() {
        super.setColorUniforms()
        GLES20.glUniform2f(getTextureSizeLocation(), getTexture().atlas.getWidth().toFloat(), getTexture().atlas.getHeight().toFloat())
        val director = Director.getInstance()
        // The stage scale is read on each call rather than cached, so the uniform follows the
        // current scale.
        GLES20.glUniform2f(
            getObjectSizeLocation(), width * director.stage.scale, height * director.stage.scale
        )
    }

    /**
     * These overrides point the base class at this program's locations, so the base drawing code
     * binds them.
     */
    override val alphaHandle: Int get() = alphaLocation

    override val colorHandle: Int get() = colorLocation

    override val mvpMatrixHandle: Int get() = mvpMatrixLocation

    override val matrixOriginHandle: Int get() = matrixOriginLocation

    override val matrixSizeHandle: Int get() = matrixSizeLocation

    override val positionHandle: Int get() = positionLocation

    override val program: Int get() = programId

    override fun getAlphaBordersHandle(): Int = alphaBordersLocation

    override fun getTexCoordHandle(): Int = texCoordLocation

    override fun getTextureUnitHandle(): Int = textureUnitLocation

    /**
     * Open so subclasses can send the object and texture sizes to other uniforms.
     */
    open fun getObjectSizeLocation(): Int = objectSizeLocation

    /**
     * Defaults to the shared program's texture-size uniform.
     */
    open fun getTextureSizeLocation(): Int = textureSizeLocation
}
