package app.engine

import android.opengl.GLES20

open class GlyphQuad(
    parent: DisplayContainer?,
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    glyph: AtlasFrame,
) : TextureSprite(parent, x, y, width, height, glyph.texture) {
    /**
     * Each field caches one location from the shared program; the overrides below hand them to
     * TextureSprite.
     */
    private val positionLocation = getSettings().getProgram()

    private val textureLocation = getSettings().getPosition()

    private val colorLocation = getSettings().getColor()

    private val alphaLocation = getSettings().getAlpha()

    private val cornerLocation = getSettings().getMvpMatrix()

    private val borderLocation = getSettings().getMatrixOrigin()

    private val borderColorLocation = getSettings().getMatrixSize()

    private val mvpLocation = getSettings().getTexCoord()

    private val matrixSizeLocation = getSettings().getTextureUnit()

    private val matrixOriginLocation = getSettings().getAlphaBorders()

    private val originLocation = getSettings().getTextureSize()

    private val sizeLocation = getSettings().getObjectSize()

    // Shared program registered with the director, created on first use.
    private fun getSettings(): MsdfTextProgram {
        val director = Director.getInstance()
        var program = director.findShader(MsdfTextProgram::class) as MsdfTextProgram?
        if (program == null) {
            program = MsdfTextProgram()
            director.addShader(program)
        }
        return program
    }

    /**
     * Base uniforms are set first. The atlas texel size goes to the origin, and the size is converted
     * to pixels: width 20 at density 2.5 gives 50.
     */
    override fun setColorUniforms() {
        super.setColorUniforms()
        GLES20.glUniform2f(getOriginLocation(), getTexture().atlas.getWidth().toFloat(), getTexture().atlas.getHeight().toFloat())
        val sizeLocation = getSizeLocation()
        val director = Director.getInstance()
        GLES20.glUniform2f(
            sizeLocation, width * director.stage.scale, height * director.stage.scale
        )
    }

    override val alphaHandle: Int get() = alphaLocation

    override val colorHandle: Int get() = colorLocation

    override val mvpMatrixHandle: Int get() = cornerLocation

    override val matrixOriginHandle: Int get() = borderLocation

    override val matrixSizeHandle: Int get() = borderColorLocation

    override val positionHandle: Int get() = textureLocation

    override val program: Int get() = positionLocation

    override fun getAlphaBordersHandle(): Int = matrixOriginLocation

    override fun getTexCoordHandle(): Int = mvpLocation

    override fun getTextureUnitHandle(): Int = matrixSizeLocation

    /**
     * Open so subclasses can send size and origin to other uniforms.
     */
    open fun getSizeLocation(): Int = sizeLocation

    open fun getOriginLocation(): Int = originLocation
}
