package app.ui

import app.engine.DisplayObject

/**
 * Detaches, then calls onHidden. Any non-EngineWidget target throws ClassCastException.
 */
object ResetTitleAction : (DisplayObject) -> Unit {
    override fun invoke(target: DisplayObject) {
        with(target) {
            detach()
            (target as EngineWidget).onHidden()
        }
    }
}
