/*
 * Function object that hands a binder to b_2.B.
 */
package com.yandex.metrica.identifiers.impl

import android.os.IBinder

internal object n_2 : (IBinder) -> Any {

    override fun invoke(binder: IBinder): Any {
        return b_2.B(binder)
    }
}
