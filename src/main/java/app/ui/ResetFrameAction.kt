package app.ui

import app.engine.DisplayObject

/**
 * Detaches the target, then calls onHidden. The cast requires an EngineWidget.
 */
object ResetFrameAction : (DisplayObject) -> Unit {
    override fun invoke(target: DisplayObject) {
        with(target) {
            detach()
            (target as EngineWidget).onHidden()
        }
    }
}
