package app.factory

import app.compat.SuppressionHandler
import component.Component
import defaults.DefaultComponent

open class ComponentFactory : SuppressionHandler() {
    override fun createComponent(): Component {
        // Every call builds a new DefaultComponent; no instance is cached or shared.
        return DefaultComponent()
    }
}
