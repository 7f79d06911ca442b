package app.ui

import app.engine.Color

/**
 * The first three components are zero. Only the fourth differs: 0.7 versus 0.3.
 */
object ShadowColors {
    val strongShadow = Color(0, 0, 0, 0.7f)
    val weakShadow = Color(0, 0, 0, 0.3f)
}
