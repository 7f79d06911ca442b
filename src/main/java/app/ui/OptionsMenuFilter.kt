/*
 * Forwards each Event to GameScreen.optionsMenuClick and returns its Boolean result.
 */
package app.ui

import app.engine.Event

class OptionsMenuFilter(private val screen: GameScreen) : (Event) -> Boolean {
    override fun invoke(event: Event): Boolean = screen.optionsMenuClick(event)
}
