package app.filter2

/**
 * A numeric tracked value.
 */
class NumberCondition(val value: Double) : FilterCondition<Double> {
    override fun getValue(): Double = value

    override fun isEqual(expected: Double): Boolean = value == expected

    /**
     * True when the value lies below the threshold.
     */
    fun matchesThreshold(threshold: Double): Boolean = value < threshold

    /**
     * True when the value lies above the bound.
     */
    fun matchesBound(bound: Double): Boolean = value > bound

    /**
     * Both ends of the range are inclusive.
     */
    fun matchesRange(min: Double, max: Double): Boolean = value in min..max
}
