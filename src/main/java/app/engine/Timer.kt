/*
 * Adds up ticks and calls the listener whenever the total passes the interval, stopping after a
 * set number of repeats or when cancelled.
 */
package app.engine

class Timer(private val interval: Float,
            private val listener: () -> Unit,
            private val repeats: Int) {
    private var elapsed: Float = 0f
    private var count: Int = 0
    private var running: Boolean = true
    fun cancel() {
        running = false
    }

    /** Returns false once the timer has fired [repeats] times (never when [repeats] is 0 or less). */
    fun tick(ticks: Float): Boolean {
        if (running) {
            elapsed += ticks
            // Fires at most once per tick and keeps the remainder. For example, an interval of 1
            // with ticks of 0.6 fires on the second tick and leaves 0.2.
            if (elapsed > interval) {
                elapsed -= interval
                listener()
                if (repeats > 0) {
                    count++
                    if (count == repeats) {
                        return false
                    }
                }
            }
        }
        return true
    }
}
