package app.ui

import app.engine.DisplayObject

/**
 * Removes the target first, then calls onHidden. The target must be an EngineWidget.
 */
object ResetLabelAction : (DisplayObject) -> Unit {
    override fun invoke(target: DisplayObject) {
        with(target) {
            detach()
            (target as EngineWidget).onHidden()
        }
    }
}
