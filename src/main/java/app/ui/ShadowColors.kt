package app.ui

import app.engine.Color

/**
 * The first three components are zero. Only the fourth differs: 0.7, 0.5 and 0.3.
 */
object ShadowColors {
    val strongShadow = Color(0, 0, 0, 0.7f)
    val weakShadow = Color(0, 0, 0, 0.3f)
    /**
     * Fill of the overlay that dims the board under the win screen.
     */
    val overlayShadow = Color(0, 0, 0, 0.5f)
}
