/*
 * Casts the target to StateButton and enables it; other types throw.
 */
package app.ui

import app.engine.DisplayObject
import app.engine.StateButton

object ShowTitleAction : (DisplayObject) -> Unit {
    override fun invoke(target: DisplayObject) {
        (target as StateButton).setButtonEnabled(true)
    }
}
