/*
 * Forwards each Event to GameScreen.statisticsMenuClick and returns its Boolean result.
 */
package app.ui

import app.engine.Event

class StatisticsMenuFilter(private val screen: GameScreen) : (Event) -> Boolean {
    override fun invoke(event: Event): Boolean = screen.statisticsMenuClick(event)
}
