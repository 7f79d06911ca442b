/*
 * Factory that supplies a new DefaultComponent on every createComponent call.
 */
package app.factory

import app.compat.SuppressionHandler
import app.component.Component
import app.component.DefaultComponent

open class ComponentFactory : SuppressionHandler() {
    override fun createComponent(): Component {
        return DefaultComponent()
    }
}
