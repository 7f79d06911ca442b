/*
 * Forwards each Event to GameScreen.packMenuClick and returns its Boolean result.
 */
package app.ui

import app.engine.Event

class PackMenuFilter(private val screen: GameScreen) : (Event) -> Boolean {
    override fun invoke(event: Event): Boolean = screen.packMenuClick(event)
}
