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

    fun update(seconds: Float) {
        // An explicit iterator lets finished timers be removed while looping without breaking the
        // iteration.
        val it: MutableIterator<Timer> = timers.iterator()
        while (it.hasNext()) {
            val timer: Timer = it.next()
            if (!timer.tick(seconds)) {
                timer.cancel()
                it.remove()
            }
        }
    }
}
