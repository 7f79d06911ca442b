/*
 * Picks an identifier provider by name and returns the Bundle it yields.
 */
package com.yandex.metrica.identifiers.impl

import android.content.Context
import android.os.Bundle

class h_2(providers: Map<String, i_2> = mapOf(
    "google" to k_2(),
    "huawei" to r_2(),
    "yandex" to o_2())
) {
    private val a: Map<String, i_2> = providers

    fun a(context: Context, providerName: String?): Bundle? {
        // Null when the name is null or unknown, or when a(context) gives null.
        return a[providerName]?.a(context)?.a()
    }
}
