/*
 * Wraps a fixed boolean whose only comparison is plain equality.
 */
package app.filter2

/**
 * A boolean tracked value.
 */
class BooleanCondition(private val value: Boolean) : FilterCondition<Boolean> {
    override fun getValue(): Boolean = value

    override fun isEqual(expected: Boolean): Boolean = value == expected
}
