package app.device

import java.util.concurrent.atomic.AtomicReference

/**
 * A value read and written from several threads.
 */
class ObservableValue<T>(initial: T) {

    private val value = AtomicReference(initial)

    fun get(): T = value.get()

    fun set(newValue: T) = value.set(newValue)
}
