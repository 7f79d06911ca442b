/*
 * TransitionManager holds the active Transitions and advances every one of them on each update. It
 * then removes the ones that finished and only afterwards runs their onComplete callbacks.
 */
package app.engine

/**
 * Keeps the running transitions and advances them every frame.
 */
class TransitionManager {
    private val transitions = mutableListOf<Transition>()
    private val lock = Any()

    fun addTransition(transitionObject: Transition) {
        synchronized(lock) {
            transitions.add(transitionObject)
        }
    }

    fun add(transitionObject: Transition) = addTransition(transitionObject)

    operator fun plusAssign(transitionObject: Transition) = addTransition(transitionObject)

    /**
     * The finished transitions are collected first and removed after, so the list is not changed
     * while it is being walked. The callbacks run inside lock, which is reentrant, so a callback
     * may add a transition; that transition first advances on the next update.
     */
    fun update(deltaTicks: Float) {
        synchronized(lock) {
            val ts = transitions.filter {
                (it.update(deltaTicks)==false)
            }
            ts.forEach {
                transitions.remove(it)
            }
            ts.forEach {
                it.onComplete?.invoke(it.target)
            }
        }
    }
}
