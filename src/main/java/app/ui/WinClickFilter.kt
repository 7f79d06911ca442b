/*
 * Forwards each Event to GameScreen.winClick and returns its Boolean result.
 */
package app.ui

import app.engine.Event

class WinClickFilter(private val screen: GameScreen) : (Event) -> Boolean {
    override fun invoke(event: Event): Boolean = screen.winClick(event)
}
