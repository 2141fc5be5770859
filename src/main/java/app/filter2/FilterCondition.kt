package app.filter2

/**
 * A tracked value that filters compare against.
 */
interface FilterCondition<T> {
    fun getValue(): T

    fun isEqual(expected: T): Boolean
}
