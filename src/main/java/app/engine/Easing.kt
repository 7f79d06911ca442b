/*
 * These are the curves a Transition can use to shape its progress.
 */
package app.engine

enum class Easing {
    LINEAR,

    IN_QUAD,
    OUT_QUAD,
    IN_OUT_QUAD,
    OUT_IN_QUAD,

    IN_CUBIC,
    OUT_CUBIC,
    IN_OUT_CUBIC,
    OUT_IN_CUBIC
}
