/*
 * Routes each Event to GameScreen.gameClick and hands back its Boolean.
 */
package app.ui

import app.engine.Event

class GameClickFilterC(private val screen: GameScreen) : (Event) -> Boolean {
    override fun invoke(event: Event): Boolean = screen.gameClick(event)
}
