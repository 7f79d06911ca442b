package app.engine

open class EventDispatcher {
    /**
     * Listeners are kept per event name, in the order they were registered.
     */
    protected val listeners = mutableMapOf<String, MutableList<(GameEvent) -> (Boolean)>>()

    /**
     * Broadcasts an event to all listeners.
     * If a listener returns 'true', the broadcast is stopped (consumed).
     */
    fun dispatchEvent(event: GameEvent): Boolean {
        // An event with no registered name reports not consumed.
        val handlers = listeners[event.name] ?: return false

        // A copy is walked, so a listener may add or remove listeners for this name.
        for (listener in handlers.toList()) {
            // If the listener returns true, we consume the event and stop the loop
            if (listener(event)) {
                return true
            }
        }
        return false
    }

    open fun addEventListener(eventName: String, listener: (GameEvent) -> (Boolean)) {
        // MutableList.add always returns true here, so null means no list exists yet for this
        // name.
        val live = listeners[eventName]?.add(listener)
        if (live == null) {
            listeners[eventName] = mutableListOf(listener)
        }
    }

    /**
     * Empties the list but keeps the key. Later adds append to it.
     */
    fun removeEventListeners(eventName: String) {
        listeners[eventName]?.clear()
    }

    fun removeAllListeners() {
        listeners.clear()
    }
}
