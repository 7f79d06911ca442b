/*
 * Adapts an Event callback to GameScreen.backClick, returning its Boolean answer.
 */
package app.ui

import app.engine.Event

class BackClickFilterB(private val screen: GameScreen) : (Event) -> Boolean {
    override fun invoke(event: Event): Boolean = screen.backClick(event)
}
