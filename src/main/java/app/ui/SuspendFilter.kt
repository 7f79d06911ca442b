/*
 * Forwards each Event to GameScreen.onSuspend and returns its Boolean result.
 */
package app.ui

import app.engine.Event

class SuspendFilter(private val screen: GameScreen) : (Event) -> Boolean {
    override fun invoke(event: Event): Boolean = screen.onSuspend(event)
}
