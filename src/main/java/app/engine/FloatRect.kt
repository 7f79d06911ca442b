/*
 * Mutable float rectangle holding origin and size, with readable toString.
 */
package app.engine

data class FloatRect(
    var x: Float, var y: Float, var width: Float, var height: Float
) {
    override fun toString(): String {
        return "Rect(x=$x, y=$y, width=$width, height=$height)"
    }
}
