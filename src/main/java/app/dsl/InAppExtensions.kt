package app.dsl

import app.core.Context

// adds a convenient reference to sdk
val Context.sdk: InAppInstance
    get() = InAppInstance.getInstance()

/**
 * Each call builds a fresh PropertyBuilder, runs init on it and sends the result with the
 * throwable.
 */
fun InAppInstance.logException(throwable: Throwable, init: PropertyBuilder.() -> Unit) {
    val metaProperties = PropertyBuilder().apply(init).build()
    this.trackException(throwable, metaProperties)
}

// adds a convenient reference to sendProperties
fun InAppInstance.sendProperties(init: PropertyBuilder.() -> Unit) {
    val properties = PropertyBuilder().apply(init).build()
    this.trackProperties(properties)
}
