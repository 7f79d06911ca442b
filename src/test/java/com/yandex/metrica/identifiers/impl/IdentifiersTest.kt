/*
 * Checks h_2().a(context, name) against identifier services that install registers in
 * Robolectric's shadow application: each service class is mapped to its action and package, and
 * its onBind binder answers the bind. ask makes the call on a worker thread while idling the main
 * looper, since the bind's connection callback arrives there. The tests expect a Bundle with id
 * and limited on success, one with an error text when no connection comes, and null for an unknown
 * or null provider name.
 */
package com.yandex.metrica.identifiers.impl

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import device.GoogleIdentifierService
import device.HuaweiIdentifierService
import device.IdentifierService
import device.YandexIdentifierService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

/**
 * Advertising identifiers: h_2 asks a provider, which binds the device's identifier service
 * and reads the identifier and the limited-tracking flag over its binder.
 */
@RunWith(RobolectricTestRunner::class)
class IdentifiersTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Installs [service] on the device as the one answering [action] in [pkg]. */
    private fun <S : IdentifierService> install(service: Class<S>, action: String, pkg: String): S {
        // Builds the service through its lifecycle, so onBind can hand out its binder.
        val s = Robolectric.setupService(service)
        // Only a bind for exactly this action and package gets the binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(action).setPackage(pkg), ComponentName(app, service), s.onBind(null))
        return s
    }

    /** Asks for [provider]'s identifiers off the main thread, as the app's metrics do, while the main looper runs. */
    private fun ask(provider: String): Bundle? {
        // Off the main thread, so the call can block while the loop below idles the main looper
        // every 5 ms until the answer is ready.
        val answer = Executors.newSingleThreadExecutor().submit<Bundle?> { h_2().a(app, provider) }
        while (!answer.isDone) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return answer.get()
    }

    @Test
    fun eachProviderReadsItsOwnServiceAndAnUnknownNameGivesNull() {
        val google = install(GoogleIdentifierService::class.java, "com.google.android.gms.ads.identifier.service.START", "com.google.android.gms")
        val huawei = install(HuaweiIdentifierService::class.java, "com.uodis.opendevice.OPENIDS_SERVICE", "com.huawei.hwid")
        val yandex = install(YandexIdentifierService::class.java, "com.yandex.android.advid.IDENTIFIERS", "com.yandex.android.advid")
        // Only huawei reports limited, so each service's flag differs from the default false.
        huawei.limited = true
        for ((name, service) in listOf("google" to google, "huawei" to huawei, "yandex" to yandex)) {
            val result = ask(name)!!
            // The provider name serves as the assert message.
            assertEquals(name, service.id, result.getString("id"))
            assertEquals(name, service.limited, result.getBoolean("limited"))
        }
        // An unknown name gives null, and so does a null name.
        assertNull(ask("samsung"))
        assertNull(h_2().a(app, null))
    }

    @Test
    fun noAnsweringServiceGivesAnError() {
        // No service for the action at all: the bind is refused.
        shadowOf(app).declareActionUnbindable("com.uodis.opendevice.OPENIDS_SERVICE")
        assertTrue(ask("huawei")!!.getString("error")!!.contains("no such service"))
        // The bind is taken but no binder comes.
        assertTrue(ask("yandex")!!.getString("error")!!.contains("not connected"))
        // The main thread cannot wait for a connection that comes later on its own looper.
        install(GoogleIdentifierService::class.java, "com.google.android.gms.ads.identifier.service.START", "com.google.android.gms")
        assertTrue(h_2().a(app, "google")!!.getString("error")!!.contains("not connected"))
        // A connection made within the bind serves the main thread too.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true)
        assertFalse(h_2().a(app, "google")!!.containsKey("error"))
    }

    @Test
    fun sameProcessHuaweiServiceIsCalledDirectly() {
        // A binder that is itself the service's stub (u_2) answers without a transaction.
        val local = object : u_2() {
            override fun a() = "local-oaid"
            override fun b() = true
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid"), ComponentName("com.huawei.hwid", "Oaid"), local)
        // The overridden a() and b() supply the id and the limited flag.
        val result = ask("huawei")!!
        assertEquals("local-oaid", result.getString("id"))
        assertTrue(result.getBoolean("limited"))
    }
}
