package app.ui

import app.engine.DisplayObject

/**
 * Detaches the target, then tells it through EngineWidget.onHidden; the order matters.
 */
object ResetBadgeAction : (DisplayObject) -> Unit {
    override fun invoke(target: DisplayObject) {
        with(target) {
            detach()
            (target as EngineWidget).onHidden()
        }
    }
}
