// Stand-ins for the device's identifier services (Google Play services', Huawei's open-device-identifier
// and Yandex's), which this host does not have; a test registers their binders with Robolectric.
package device

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import com.yandex.metrica.identifiers.impl.b_2
import com.yandex.metrica.identifiers.impl.u_2
import java.util.UUID

/**
 * An identifier service speaking the interface [descriptor]. Its binder answers transactions as a
 * service in another process would: the first call gives [id], the second [limited] (as 1 or 0).
 */
open class IdentifierService(private val descriptor: String) : Service() {
    /** The identifier this service hands out, made once per service. */
    val id: String = UUID.randomUUID().toString()

    /** Whether the service reports limited tracking. */
    var limited = false

    /**
     * Each service object answers with its own random id, unlike a device's identifier service,
     * whose advertising id stays the same across service restarts.
     */
    override fun onBind(intent: Intent?): IBinder = object : Binder() {
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            if (code != FIRST_CALL_TRANSACTION && code != FIRST_CALL_TRANSACTION + 1) {
                return super.onTransact(code, data, reply, flags)
            }
            data.enforceInterface(descriptor)
            reply?.writeNoException()
            if (code == FIRST_CALL_TRANSACTION) reply?.writeString(id) else reply?.writeInt(if (limited) 1 else 0)
            return true
        }
    }
}

class GoogleIdentifierService : IdentifierService(b_2.a)

class HuaweiIdentifierService : IdentifierService(u_2.b)

class YandexIdentifierService : IdentifierService(b_2.a)
