package com.yandex.metrica.identifiers.impl

/**
 * Huawei's open device identifier, from its open-device-identifier service.
 */
class r_2 : i_2("com.uodis.opendevice.OPENIDS_SERVICE", "com.huawei.hwid", q_2)
