/*
 * Hosts the OpenGL ES 2 surface and forwards platform input to the Director singleton. The
 * constructor configures the context and installs a SurfaceRenderer that draws only on request.
 * Inset and touch callbacks hand their data to the stage or the director, the inset path under the
 * director's lock. Touch and back input are forwarded only while main.enabled is true.
 */
package app.engine

import android.content.Context
import android.graphics.Rect
import android.opengl.GLSurfaceView
import android.os.Build
import android.view.MotionEvent
import android.view.WindowInsets

class GameView(context: Context, val main: StartupController) : GLSurfaceView(context) {
    private val renderer: SurfaceRenderer

    init {
        setEGLContextClientVersion(2)
        // Requests 8 bits per color channel and alpha, a 16-bit depth buffer and no stencil
        // buffer.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0)
        preserveEGLContextOnPause = true
        renderer = SurfaceRenderer(this, main)
        setRenderer(renderer)
        // Frames are drawn only when a render is requested, not continuously.
        renderMode = RENDERMODE_WHEN_DIRTY
    }

    override fun onApplyWindowInsets(insets: WindowInsets?): WindowInsets {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Without a cutout the rect stays all zeros, so the stage receives zero insets.
            val rect = Rect()
            val cutout = if (insets == null) null else insets.displayCutout
            if (cutout != null) {
                rect.left = cutout.safeInsetLeft
                rect.top = cutout.safeInsetTop
                rect.right = cutout.safeInsetRight
                rect.bottom = cutout.safeInsetBottom
            }
            val director = Director.getInstance()
            synchronized(director.lock) {
                director.stage.applySafeInsets(rect)
            }
        }
        return super.onApplyWindowInsets(insets)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Only these four actions are forwarded; others, such as pointer-down for a second finger,
        // fall through to the default handling. Returning true consumes the event.
        if (event != null && main.enabled && (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_MOVE || event.action == MotionEvent.ACTION_CANCEL)) {
            val x = event.x
            val y = event.y
            val director = Director.getInstance()
            director.onTouch(event.action, x, y)
            return true
        }
        return super.onTouchEvent(event)
    }

    fun requestRedraw() {
        renderer.setRedraw(true)
    }

    /**
     * Returns false while disabled so the caller can apply its own back handling.
     */
    fun handleBack(): Boolean = if (main.enabled) {
        Director.getInstance().onBack()
    } else {
        false
    }
}
