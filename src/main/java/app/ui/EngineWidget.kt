package app.ui

import android.content.Context
import app.engine.DisplayContainer
import app.engine.DisplayObject
import app.engine.Director
import app.engine.GameEvent

open class EngineWidget(val context: Context) : DisplayContainer() {
    private var needRedraw = false
    private val root = DisplayObject()

    /**
     * A zero pivot makes x and y the top-left corner. root spans stage.width by stageHeight.
     */
    init {
        pivotX = 0f
        pivotY = 0f

        val director = Director.instance

        root.width = director.stage.width
        root.height = director.stage.height

        addChild(root)

        director.addEventListener("setNeedRedraw", ::setNeedRedraw)
    }

    /**
     * An event targeting this widget clears its flag, and any other target marks it dirty. This
     * always returns false.
     */
    private fun setNeedRedraw(event: GameEvent): Boolean {
        if (event.target == this) {
            clearRedraw()
        } else {
            needRedraw = true
        }

        return false
    }

    /** Called once the screen has slid out and been detached. */
    open fun onHidden() {

    }

    /** Called once the screen has slid in. */
    open fun onShown() {

    }

    /** Called as the screen starts to leave. */
    open fun onHiding() {

    }

    /**
     * Called before the screen slides in. Subclasses call super first, then rebuild their content.
     */
    open fun onShowing() {
        if (needRedraw) {
            clearRedraw()
        }
    }

    open fun clearRedraw() {
        needRedraw = false
    }
}
