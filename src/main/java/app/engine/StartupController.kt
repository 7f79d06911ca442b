package app.engine

import android.content.Context

/** Starts the director on its own thread. */
open class StartupController(val context: Context) {
    /** Whether the director has started up */
    var started: Boolean = false
        private set

    /** Whether the director has been enabled for startup */
    var enabled: Boolean = false
        private set

    /** Enables the startup controller and starts the director if it is not
     * running yet.
     * @param start Tells the startup controller whether to allow startup */
    fun enableAndStart(start: Boolean) {
        // Set even when the director is already running; passing false does not stop a running
        // director.
        this.enabled = start
        // The check and the thread start happen together while Director.lock is held.
        synchronized(Director.lock) {
            if (!Director.running && start) {
                Director.running = true
                StartupThread().start()
            }
        }
    }

    /** Marks the startup controller as started. */
    open fun markStarted() {
        this.started = true
    }

    /** Called once the surface first has a size; marks the startup controller as started. */
    fun onCreate() = markStarted()

    /** The thread that runs the director. */
    class StartupThread: Thread() {
        /** Runs [Director.runLoop] */
        override fun run() {
            Director.runLoop()
        }
    }
}
