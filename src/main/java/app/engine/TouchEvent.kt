/*
 * A touch event that carries its phase and x, y position besides the target and name.
 */
package app.engine

class TouchEvent(target: Any, name: String,
                 val phase: TouchPhase,
                 val x: Float,
                 val y: Float) : GameEvent(target, name)
