package com.yandex.metrica.identifiers.impl

/**
 * Yandex's advertising identifier, from its identifier service, which speaks as Google's does.
 */
class o_2 : i_2("com.yandex.android.advid.IDENTIFIERS", "com.yandex.android.advid", n_2)
