package app.config

import app.ui.LayoutMetrics

/**
 * Layout defaults read once Theme is loaded, since LayoutMetrics derives them from its regions.
 */
object Defaults {
    /**
     * Insets of the full-screen background: the whole Theme.background region stretched.
     */
    val frameStyle get() = LayoutMetrics.topEdge

    /**
     * Top of the settings list: the height of the top bar, so the first row starts below it.
     */
    val debugPadding: Float get() = LayoutMetrics.unitWidth
}
