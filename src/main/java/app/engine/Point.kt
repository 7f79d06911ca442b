/*
 * Mutable pair of float coordinates, with data class equality and copy.
 */
package app.engine

data class Point(
    var x: Float, var y: Float
)
