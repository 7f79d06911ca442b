/*
 * Enables the target as a StateButton; other targets throw ClassCastException.
 */
package app.ui

import app.engine.DisplayObject
import app.engine.StateButton

object ShowActorAction : (DisplayObject) -> Unit {
    override fun invoke(target: DisplayObject) {
        (target as StateButton).setButtonEnabled(true)
    }
}
