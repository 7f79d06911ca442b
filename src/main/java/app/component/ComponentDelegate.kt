package app.component

/**
 * The component ThrowableHelper creates by default.
 */
class ComponentDelegate : Component()
