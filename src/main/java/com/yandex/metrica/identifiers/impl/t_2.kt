/*
 * Each call writes the interface token and makes one synchronous transaction. It rethrows any
 * exception the service wrote and only then reads the reply. Both parcels are recycled even when
 * the call throws.
 */
package com.yandex.metrica.identifiers.impl

import android.os.IBinder
import android.os.Parcel

/**
 * Proxy to an identifier service in another process: each call is one transaction on [remote],
 * the identifier first, then the limited-tracking flag.
 */
class t_2(private val remote: IBinder, private val descriptor: String = u_2.b) : v_2 {

    override fun asBinder(): IBinder = remote

    override fun a(): String? = call(IBinder.FIRST_CALL_TRANSACTION) { it.readString() }

    override fun b(): Boolean = call(IBinder.FIRST_CALL_TRANSACTION + 1) { it.readInt() != 0 }

    private fun <T> call(code: Int, read: (Parcel) -> T): T {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            // By default the token is the same descriptor that u_2 registers under.
            data.writeInterfaceToken(descriptor)
            remote.transact(code, data, reply, 0)
            reply.readException()
            return read(reply)
        } finally {
            reply.recycle()
            data.recycle()
        }
    }
}
