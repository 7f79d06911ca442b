/*
 * A named event that carries its source object and an optional parameter map.
 */
package app.engine

open class GameEvent(val target: Any, val name: String, val params: Map<String,Any> = mutableMapOf())
