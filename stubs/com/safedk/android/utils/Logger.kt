// Stand-in for SafeDK's logger (com.safedk.android.utils.Logger): writes to the log.
package com.safedk.android.utils

import android.util.Log

object Logger {
    fun d(message: String) {
        Log.d("SafeDK", message)
    }
}
