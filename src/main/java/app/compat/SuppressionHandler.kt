/*
 * Forwards suppressed-exception recording straight to the cause's own Throwable.addSuppressed.
 */
package app.compat

import app.util.ThrowableHelper

open class SuppressionHandler : ThrowableHelper() {

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
