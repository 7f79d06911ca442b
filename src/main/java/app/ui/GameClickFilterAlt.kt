/*
 * Passes every Event to GameScreen.gameClick, returning the Boolean it reports.
 */
package app.ui

import app.engine.Event

class GameClickFilterAlt(private val screen: GameScreen) : (Event) -> Boolean {
    override fun invoke(event: Event): Boolean = screen.gameClick(event)
}
