/*
 * Loads an image from the app's assets, uploads it to a new OpenGL ES 2.0 texture with linear
 * filtering, and keeps its id and pixel size; the constructor issues GL calls, so it needs a
 * current GL context on the calling thread.
 */
package app.engine

import android.content.Context
import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.opengl.GLUtils

open class Texture(context: Context, filename: String) {
    private val width: Int
    private val height: Int
    private val id: Int

    init {
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        val bitmap = context.assets.open(filename).use { BitmapFactory.decodeStream(it) }
        width = bitmap.width
        height = bitmap.height
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0])
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        // texImage2D has already copied the pixels to GL, so the bitmap can be released; unbinding
        // afterwards leaves texture unit 0 with no 2D texture bound.
        bitmap.recycle()
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        id = ids[0]
    }

    fun getHeight(): Int {
        return this.height
    }

    fun getId(): Int {
        return this.id
    }

    fun getWidth(): Int {
        return this.width
    }
}
