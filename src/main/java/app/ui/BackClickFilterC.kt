/*
 * Routes each Event to GameScreen.backClick and hands back its Boolean.
 */
package app.ui

import app.engine.Event

class BackClickFilterC(private val screen: GameScreen) : (Event) -> Boolean {
    override fun invoke(event: Event): Boolean = screen.backClick(event)
}
