/*
 * Adapts an Event callback to GameScreen.gameClick, returning its Boolean answer.
 */
package app.ui

import app.engine.Event

class GameClickFilterB(private val screen: GameScreen) : (Event) -> Boolean {
    override fun invoke(event: Event): Boolean = screen.gameClick(event)
}
