package defaults

import component.Component

/**
 * The component ComponentFactory creates.
 */
class DefaultComponent : Component()
