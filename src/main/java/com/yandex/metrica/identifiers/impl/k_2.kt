package com.yandex.metrica.identifiers.impl

/**
 * Google's advertising identifier, from the Google Play services' identifier service.
 */
class k_2 : i_2("com.google.android.gms.ads.identifier.service.START", "com.google.android.gms", n_2)
