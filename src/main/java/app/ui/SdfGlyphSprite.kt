/*
 * Draws one glyph quad with the shader program kept by Director. The first sprite that finds none
 * creates an MsdfProgram and registers it, later ones reuse it, and every attribute and uniform
 * location is read from it. On top of the base colour uniforms, it uploads a shadow size derived
 * from the glyph's texture span.
 */
package app.ui

import android.opengl.GLES20
import app.engine.AtlasFrame
import app.engine.DisplayContainer
import app.engine.Director
import app.engine.GlyphQuad

internal class SdfGlyphSprite(
        parent: DisplayContainer?, x: Float, y: Float,
        width: Float, height: Float, glyph: AtlasFrame
) : GlyphQuad(parent, x, y, width, height, glyph) {
    override val program: Int = sharedProgram().program
    override val positionHandle:Int = sharedProgram().positionLocation
    override val colorHandle: Int = sharedProgram().vColorLocation
    override val alphaHandle: Int = sharedProgram().alphaLocation
    override val mvpMatrixHandle: Int = sharedProgram().mvpMatrixLocation
    override val matrixOriginHandle: Int = sharedProgram().matrixOriginLocation
    override val matrixSizeHandle: Int = sharedProgram().matrixSizeLocation
    override fun getTexCoordHandle(): Int = sharedProgram().textureLocation
    override fun getTextureUnitHandle(): Int = sharedProgram().textureUnitLocation
    override fun getTextureSizeLocation(): Int = sharedProgram().textureSizeLocation
    override fun getObjectSizeLocation(): Int = sharedProgram().objectSizeLocation
    override fun getAlphaBordersHandle(): Int = sharedProgram().alphaBordersLocation

    private val shadowSizeLocation = sharedProgram().shadowSizeLocation
    /**
     * The shadow size is three quarters of the texture span per unit of quad size. For example, u
     * from 0.1 to 0.2 on a quad 40 units wide gives 0.1 / 40 * 0.75 = 0.001875.
     */
    private val shadowSizeX = (texture.u2 - texture.u1) / width * 0.75f
    private val shadowSizeY = (texture.v2 - texture.v1) / height * 0.75f

    private fun sharedProgram(): MsdfProgram = Director.findShader(MsdfProgram::class) ?: MsdfProgram().also(Director::addShader)

    override fun setColorUniforms() {
        super.setColorUniforms()
        GLES20.glUniform2f(shadowSizeLocation, shadowSizeX, shadowSizeY)
    }
}
