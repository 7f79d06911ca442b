package app.ui

import app.engine.DisplayObject

/**
 * Detaches the target before onHidden runs. This requires an EngineWidget target.
 */
object ResetPanelAction : (DisplayObject) -> Unit {
    override fun invoke(target: DisplayObject) {
        with(target) {
            detach()
            (target as EngineWidget).onHidden()
        }
    }
}
