/*
 * Maps an IBinder to a v_2 using descriptor a.
 */
package com.yandex.metrica.identifiers.impl

import android.os.IBinder

/**
 * Converts the binder of an advertising-identifier service (descriptor [a]): a same-process
 * implementation is used directly, otherwise the binder is wrapped in t_2.
 */
object b_2 {
    const val a = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"

    /**
     * A local object of another type also ends in t_2, because as? yields null.
     */
    fun B(binder: IBinder): v_2 = binder.queryLocalInterface(a) as? v_2 ?: t_2(binder, a)
}
