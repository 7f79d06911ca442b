/*
 * Forwards each Event to GameScreen.onResume and returns its Boolean result.
 */
package app.ui

import app.engine.Event

class ResumeFilter(private val screen: GameScreen) : (Event) -> Boolean {
    override fun invoke(event: Event): Boolean = screen.onResume(event)
}
