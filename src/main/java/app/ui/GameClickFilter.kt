/*
 * Forwards each Event to GameScreen.gameClick and returns its Boolean result.
 */
package app.ui

import app.engine.Event

class GameClickFilter(private val screen: GameScreen) : (Event) -> Boolean {
    override fun invoke(event: Event): Boolean = screen.gameClick(event)
}
