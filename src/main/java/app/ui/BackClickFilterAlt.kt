/*
 * Passes every Event to GameScreen.backClick, returning the Boolean it reports.
 */
package app.ui

import app.engine.Event

class BackClickFilterAlt(private val screen: GameScreen) : (Event) -> Boolean {
    override fun invoke(event: Event): Boolean = screen.backClick(event)
}
