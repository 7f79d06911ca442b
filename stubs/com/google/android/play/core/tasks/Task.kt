// Stand-in for Play Core's task types (com.google.android.play.core.tasks): every task here is already
// complete and successful.
package com.google.android.play.core.tasks

/**
 * A completed, successful task with its [result].
 */
class Task<T>(val result: T) {
    /**
     * Always true here; Play Core tasks can fail.
     */
    val isSuccessful: Boolean = true

    /**
     * The task is already complete, so the listener runs at once.
     */
    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        listener.onComplete(this)
        return this
    }
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
