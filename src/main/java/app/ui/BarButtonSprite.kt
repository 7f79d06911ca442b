/*
 * Draws a navigation-bar button quad that samples two atlas regions in one pass: the button's own
 * region, and a slice of the theme divider as wide as the sprite on screen. The slice comes from
 * the divider's left end, or from its right end when flipX is set. init writes both UV sets into
 * direct buffers and copies every location of the one shared BarButtonShaderProgram. bindPosition
 * switches GL to client arrays for the two UV attributes and binds the button texture on unit 0.
 * unbindPosition disables those arrays and rebinds the stage buffer, so the two must run as a
 * pair.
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
 * Quad of size headerHeight + dividerWidth/2 by headerHeight, drawn with the shared BarButtonShaderProgram. Each
 * vertex carries two UV sets: one from the given texture region and one from a slice of
 * navigationBarDivider.
 */
class BarButtonSprite(parent: DisplayContainer?, texture: AtlasRegion, flipX: Boolean, pressed: Boolean) : FilledShape(
    parent, 0.0f, 0.0f, LayoutMetrics.headerHeight + LayoutMetrics.dividerWidth * 0.5f, LayoutMetrics.headerHeight,
    Color()
) {

    /**
     * Copies of the shared program's locations; the handle overrides at the end return these
     * instead of asking the program again.
     */
    private var programStable: Int
    private var positionStable: Int
    private var colorStable: Int
    private var alphaStable: Int
    private var matrixMVPStable: Int
    private var matrixOriginStable: Int
    private var matrixSizeStable: Int
    /**
     * Region whose UVs fill textureBuffer_ and whose textureId bindPosition binds on unit 0.
     */
    private val texture_: AtlasRegion
    /**
     * Divider slice with the same atlas, y and height as the divider, but only as wide as this
     * sprite on screen.
     */
    private val rect_: AtlasRegion
    private var texturePosition_: Int
    private var textureCoordinate_: Int
    private var textureSampler_: Int
    /**
     * Both UV attributes use two floats per corner for four corners, so each buffer holds 8
     * floats.
     */
    private val components_ = 2
    private val stride_ = components_ * 4
    private val textureBuffer_: FloatBuffer

    /**
     * Corner order matches vertexUV_, so both attributes pair up per vertex.
     */
    private val textureUV_ = floatArrayOf(
        texture.u1, texture.v1,
        texture.u1, texture.v2,
        texture.u2, texture.v1,
        texture.u2, texture.v2
    )

    private val vertexBuffer_: FloatBuffer
    private val vertexUV_: FloatArray

    /**
     * Locations of the uniforms that setColorUniforms fills; pressed_ and flipX_ are fixed at
     * construction, so every draw of one sprite sends the same flags.
     */
    private var tileParametersLocation_: Int
    private var pressedLocation: Int
    private val flipX_: Boolean
    private val pressed_: Boolean

    init {

        texture_ = texture
        flipX_ = flipX
        pressed_ = pressed
        // The divider region in atlas pixels; its x and width place the slice, and its y and
        // height are kept as they are.
        val screenRect = Theme.navigationBarDivider
        // When flipped horizontally, the tile is taken from the right end of the divider region
        val offsetX = when (flipX) {
            // For example, divider x = 200, width 50 and a 40-pixel tile give offsetX = 210.
            true -> screenRect.x + screenRect.width - (width * Director.stage.scale).toInt()
            false -> screenRect.x
        }
        // width here is the base shape's width, headerHeight + dividerWidth/2; at stage scale 2, a
        // width of 30 gives 60 pixels, truncated toward zero.
        val screenWidth = (width * Director.stage.scale).toInt()
        rect_ = AtlasRegion(screenRect.atlas, offsetX, screenRect.y, screenWidth, screenRect.height)

        // Handles are read once here, because every sharedData access does a Director lookup.
        programStable = sharedData.program
        positionStable = sharedData.positionLocation
        colorStable = sharedData.colorLocation
        alphaStable = sharedData.alphaLocation
        matrixMVPStable = sharedData.mvpMatrixLocation
        matrixOriginStable = sharedData.matrixOriginLocation
        matrixSizeStable = sharedData.matrixSizeLocation
        texturePosition_ = sharedData.textureLocation
        // This attribute receives the divider-slice UVs from vertexBuffer_, while texturePosition_
        // receives textureUV_.
        textureCoordinate_ = sharedData.textureDividerLocation
        textureSampler_ = sharedData.textureUnitLocation
        tileParametersLocation_ = sharedData.dividerAlphaBordersLocation
        pressedLocation = sharedData.pressedLocation

        // Built from rect_, so u1..u2 span only the chosen slice, while v1..v2 equal the
        // divider's.
        vertexUV_ = floatArrayOf(
            rect_.u1, rect_.v1,
            rect_.u1, rect_.v2,
            rect_.u2, rect_.v1,
            rect_.u2, rect_.v2
        )

        // GLES20 reads client-side arrays only from direct, native-order buffers. 8 floats take 32
        // bytes.
        textureBuffer_ = ByteBuffer.allocateDirect(textureUV_.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        vertexBuffer_ = ByteBuffer.allocateDirect(vertexUV_.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        textureBuffer_.put(textureUV_)
        // Rewind after put, otherwise GL would read from the end.
        textureBuffer_.position(0)
        vertexBuffer_.put(vertexUV_)
        vertexBuffer_.position(0)

    }

    /**
     * The first BarButtonSprite creates and registers the single BarButtonShaderProgram, and later ones reuse
     * it.
     */
    private val sharedData: BarButtonShaderProgram
        get() {

            val director = Director

            var result = director.findShader(BarButtonShaderProgram::class)
            if (result == null) {
                result = BarButtonShaderProgram()
                // Registering the new program lets every later sprite's findShader call return
                // this same instance.
                director.addShader(result)

            }
            return result
        }

    /**
     * Undoes bindPosition after the base unbinding; both UV arrays are disabled so a later draw
     * does not read these client pointers.
     */
    override fun unbindPosition() {
        super.unbindPosition()

        GLES20.glDisableVertexAttribArray(texturePosition_)
        GLES20.glDisableVertexAttribArray(textureCoordinate_)

        // Restores the stage vertex buffer that bindPosition unbound.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, Director.stage.bufferIds[0])
    }

    override fun bindPosition() {
        super.bindPosition()

        // With a buffer bound, glVertexAttribPointer would treat the Buffer as an offset into it.
        // Binding 0 makes GL read the client arrays.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)

        // Each position is reset right before its pointer call, because glVertexAttribPointer
        // starts reading at the buffer's current position.
        textureBuffer_.position(0)
        // Stride of 8 bytes is 2 floats × 4 bytes, tightly packed.
        GLES20.glVertexAttribPointer(texturePosition_, components_, GLES20.GL_FLOAT, false, stride_, textureBuffer_)
        GLES20.glEnableVertexAttribArray(texturePosition_)
        vertexBuffer_.position(0)
        GLES20.glVertexAttribPointer(textureCoordinate_, components_, GLES20.GL_FLOAT, false, stride_, vertexBuffer_)
        GLES20.glEnableVertexAttribArray(textureCoordinate_)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_.textureId)
        // The sampler must name unit 0, matching glActiveTexture above.
        GLES20.glUniform1i(textureSampler_, 0)
    }

    /**
     * Sets the base colour uniforms first, then this class's two; pressed true with flipX false
     * sends (1.0, 0.0).
     */
    override fun setColorUniforms() {
        super.setColorUniforms()

        // Passes the full divider bounds (u1, v1, u2, v2), not just the slice in rect_.
        GLES20.glUniform4f(
            tileParametersLocation_,
            Theme.navigationBarDivider.u1, Theme.navigationBarDivider.v1,
            Theme.navigationBarDivider.u2, Theme.navigationBarDivider.v2
        )
        // Component order is pressed first, then flipX.
        GLES20.glUniform2f(
            pressedLocation, when (pressed_) { true -> 1.0f; false -> 0.0f },
            when (flipX_) { true -> 1.0f; false -> 0.0f }
        )
    }

    /**
     * These overrides make the base draw use BarButtonShaderProgram's cached handles.
     */
    override val alphaHandle: Int get() {
        return alphaStable
    }

    override val colorHandle: Int get() {
        return colorStable
    }

    override val mvpMatrixHandle: Int get() {
        return matrixMVPStable
    }

    override val matrixOriginHandle: Int get() {
        return matrixOriginStable
    }

    override val matrixSizeHandle: Int get() {
        return matrixSizeStable
    }

    override val positionHandle: Int get() {
        return positionStable
    }

    override val program: Int get() {
        return programStable
    }
}
