/*
 * Binder base for a local identifier service: attaching itself under the descriptor lets
 * queryLocalInterface on this binder return the object itself, so no parceling takes place.
 */
package com.yandex.metrica.identifiers.impl

import android.os.Binder
import android.os.IBinder

/**
 * The open-device-identifier service's stub: a same-process implementation registers itself under
 * [b], so q_2 uses it directly.
 */
abstract class u_2 : Binder(), v_2 {
    init {
        attachInterface(this, b)
    }

    override fun asBinder(): IBinder = this

    companion object {
        /** The service's interface descriptor. */
        val b = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService"
    }
}
