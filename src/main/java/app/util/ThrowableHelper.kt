/*
 * Attaches one throwable as a suppressed exception of another through a Throwable method found by
 * reflection, and hands out a new ComponentDelegate as a Component.
 */
package app.util

import app.component.Component
import app.component.ComponentDelegate
import java.lang.reflect.Method

open class ThrowableHelper {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // When the lookup found no matching method, nothing is invoked and nothing is attached.
        ThrowableMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createComponent(): Component {
        return ComponentDelegate()
    }

    /** Throwable's suppressed-exception methods, looked up by reflection. */
    private object ThrowableMethods {
        /**
         * Picks the first public method named addSuppressed whose last parameter type is
         * Throwable.
         */
        val addSuppressedMethod: Method? = Throwable::class.java.methods.find { it.name == "addSuppressed" && it.parameterTypes.last() == Throwable::class.java }
        val getSuppressedMethod: Method? = Throwable::class.java.methods.find { it.name == "getSuppressed" }
    }
}
