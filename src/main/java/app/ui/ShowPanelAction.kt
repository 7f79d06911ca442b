/*
 * Enables the target as a StateButton; any other target throws ClassCastException.
 */
package app.ui

import app.engine.DisplayObject
import app.engine.StateButton

object ShowPanelAction : (DisplayObject) -> Unit {
    override fun invoke(target: DisplayObject) {
        (target as StateButton).setButtonEnabled(true)
    }
}
