/*
 * Turns a binder into an interface object.
 */
package com.yandex.metrica.identifiers.impl

import android.os.IBinder

internal object q_2 : (IBinder) -> Any? {

    override fun invoke(binder: IBinder): Any? {
        // Обращение к полю u_2 ради инициализации класса
        @Suppress("UNUSED_VARIABLE")
        val stubField = u_2.b
        // queryLocalInterface returns a v_2 only for an in-process service. Otherwise t_2 wraps
        // the binder.
        return if (binder == null) null else (binder.queryLocalInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService") as? v_2) ?: t_2(binder)
    }
}
