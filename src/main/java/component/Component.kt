package component

/**
 * The component under its short name; the same type as app.component.Component.
 */
typealias Component = app.component.Component
