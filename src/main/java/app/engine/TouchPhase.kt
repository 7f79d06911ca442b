package app.engine

/**
 * Director maps every MotionEvent action except down, up and move to CANCELED.
 */
enum class TouchPhase {
    BEGUN,
    MOVED,
    ENDED,
    CANCELED
}
