/*
 * Reads a device identifier and its limited-tracking flag from a bound service, and always answers
 * with a Result instead of throwing. a binds the service and waits on a one-shot latch that the
 * connection callback releases. It then converts the binder, makes two calls through v_2 and
 * unbinds in finally, whatever happened before.
 */
package com.yandex.metrica.identifiers.impl

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * A provider of a device identifier: binds its identifier service ([action] in [pkg]), converts the
 * binder with [convert] and reads the identifier and the limited-tracking flag over it.
 * The connection comes on the main thread, so another thread waits for it up to 10 s; the main
 * thread cannot wait for itself and only takes a connection made within bindService.
 */
abstract class i_2(
    private val action: String,
    private val pkg: String,
    private val convert: (IBinder) -> Any?
) {

    fun a(context: Context): Result {
        val connected = CountDownLatch(1)
        var binder: IBinder? = null
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                // The latch's countDown and await order this write before the read on the waiting
                // thread.
                binder = service
                connected.countDown()
            }

            override fun onServiceDisconnected(name: ComponentName?) {}
        }
        return try {
            if (!context.bindService(Intent(action).setPackage(pkg), connection, Context.BIND_AUTO_CREATE)) {
                failure("$action: no such service")
            } else {
                // The value await returns is not checked: a timeout leaves binder null, and the
                // call ends as "not connected".
                connected.await(if (Looper.myLooper() == Looper.getMainLooper()) 0L else 10L, TimeUnit.SECONDS)
                // A convert result that is null or is not a v_2 is handled the same as no
                // connection.
                val service = binder?.let(convert) as? v_2
                if (service == null) failure("$action: not connected")
                else Result(Bundle().apply {
                    putString("id", service.a())
                    putBoolean("limited", service.b())
                })
            }
        } catch (e: Exception) {
            failure("$action: $e")
        } finally {
            // runCatching keeps an exception from unbinding, such as after a refused bind, from
            // replacing the result being returned.
            runCatching { context.unbindService(connection) }
        }
    }

    private fun failure(message: String) = Result(Bundle().apply { putString("error", message) })

    /**
     * A provider's answer: "id" and "limited", or "error" with what went wrong.
     */
    class Result(private val bundle: Bundle) {
        fun a(): Bundle = bundle
    }
}
