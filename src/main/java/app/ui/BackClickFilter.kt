/*
 * Forwards each Event to GameScreen.backClick and returns its Boolean result.
 */
package app.ui

import app.engine.Event

class BackClickFilter(private val screen: GameScreen) : (Event) -> Boolean {
    override fun invoke(event: Event): Boolean = screen.backClick(event)
}
