package app.component

/**
 * What ThrowableHelper and its subclasses create; each subclass may give its own kind.
 */
open class Component
