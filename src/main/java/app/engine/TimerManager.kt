package app.engine

class TimerManager {
    private val timers: MutableList<Timer> = mutableListOf<Timer>()
    fun removeTimer(timerObject: Timer) {
        timerObject.cancel()
        timers.remove(timerObject)
    }

    fun addTimer(interval: Float, listener: () -> Unit, repeats: Int): Timer {
        val timer: Timer = Timer(interval, listener, repeats)
        timers.add(timer)
        return timer
    }

    fun update(ticks: Float) {
        // A copy is walked, so finished timers and timers that a callback adds or removes change
        // only the live list.
        for (timer in timers.toList()) {
            if (!timer.tick(ticks)) {
                timer.cancel()
                timers.remove(timer)
            }
        }
    }
}
