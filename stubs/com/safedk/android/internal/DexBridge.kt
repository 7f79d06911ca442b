// Stand-in for SafeDK's bridge (com.safedk.android.internal.DexBridge): only logs the application's start.
package com.safedk.android.internal

import android.content.Context
import android.util.Log

object DexBridge {
    fun appClassOnCreateBefore(context: Context) {
        Log.d("SafeDK", "appClassOnCreateBefore ${context.javaClass.name}")
    }
}
