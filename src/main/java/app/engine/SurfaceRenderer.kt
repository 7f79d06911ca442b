/*
 * Implements the GLSurfaceView callbacks. Surface creation sets blending and culling and uploads a
 * shared quad to a vertex buffer. A size change updates the stage, runs startup once and starts
 * the director's loop on its own thread. Each frame clears to the stage's color and applies its
 * projection. The frame and size callbacks touch the stage only under the director's lock, which
 * the loop thread shares.
 */
package app.engine

import android.opengl.GLES20
import android.opengl.GLSurfaceView
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class SurfaceRenderer(
    private val surfaceView: GameView,
    private val main: StartupController,
) : GLSurfaceView.Renderer {
    /**
     * Runs Director.runLoop on a separate thread, off the GL rendering thread.
     */
    class GameThread : Thread() {
        override fun run() {
            Director.getInstance().runLoop()
        }
    }

    private val projectionMatrix = FloatArray(16)

    private val viewMatrix = FloatArray(16)

    private val modelMatrix = FloatArray(16)

    /**
     * Four corners spanning -1 to 1, in the order top-left, bottom-left, top-right, bottom-right.
     */
    private val quadVertices = floatArrayOf(
        -1.0f, 1.0f, 0.0f, -1.0f, -1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, -1.0f, 0.0f
    )

    /**
     * Direct buffer in native byte order, 4 bytes per float, as GL needs for client data: 12
     * floats, 48 bytes.
     */
    private val vertexBuffer: FloatBuffer = ByteBuffer.allocateDirect(quadVertices.size * 4)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()

    private var redraw = true

    override fun onDrawFrame(gl: GL10?) {
        val director = Director.getInstance()
        synchronized(director.lock) {
            GLES20.glClearColor(
                director.stage.clearColor.red,
                director.stage.clearColor.green,
                director.stage.clearColor.blue,
                director.stage.clearColor.alpha,
            )
            redraw = false
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            director.stage.applyProjection()
        }
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        val director = Director.getInstance()
        synchronized(director.lock) {
            director.stage.updateSize(width, height)
            director.view = surfaceView
            when {
                // onCreate runs only while main.started is false, normally on the first surface
                // change.
                !main.started -> main.onCreate()
            }
            // running is set under the lock before start, so a later surface change cannot spawn
            // a second loop.
            if (!director.running && main.enabled) {
                director.running = true
                GameThread().start()
            }
        }
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        val director = Director.getInstance()
        GLES20.glClearColor(
            director.stage.clearColor.red,
            director.stage.clearColor.green,
            director.stage.clearColor.blue,
            director.stage.clearColor.alpha
        )
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
        GLES20.glEnable(GLES20.GL_CULL_FACE)
        GLES20.glCullFace(GLES20.GL_BACK)
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        vertexBuffer.put(quadVertices)
        // Resetting the position to 0 after put lets glBufferData read from the start.
        vertexBuffer.position(0)
        // Generates one buffer id into the stage's bufferIds array and uploads the 48-byte quad
        // once as static data.
        GLES20.glGenBuffers(1, director.stage.bufferIds, 0)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, director.stage.bufferIds[0])
        GLES20.glBufferData(
            GLES20.GL_ARRAY_BUFFER,
            vertexBuffer.capacity() * 4,
            vertexBuffer,
            GLES20.GL_STATIC_DRAW
        )
    }

    fun setRedraw(redraw: Boolean) {
        this.redraw = redraw
    }
}
