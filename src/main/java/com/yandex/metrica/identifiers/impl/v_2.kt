/*
 * The two reads a provider makes, in the order i_2 calls them.
 */
package com.yandex.metrica.identifiers.impl

import android.os.IInterface

/**
 * An identifier service: [a] gives the identifier, [b] whether tracking is limited.
 */
interface v_2 : IInterface {
    fun a(): String?

    fun b(): Boolean
}
