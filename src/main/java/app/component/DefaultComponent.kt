package app.component

/**
 * The component ComponentFactory creates.
 */
class DefaultComponent : Component()
