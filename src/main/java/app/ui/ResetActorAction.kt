package app.ui

import app.engine.DisplayObject

/**
 * Detaches the target first, then calls onHidden. The target must be an EngineWidget.
 */
object ResetActorAction : (DisplayObject) -> Unit {
    override fun invoke(target: DisplayObject) {
        with(target) {
            detach()
            (target as EngineWidget).onHidden()
        }
    }
}
