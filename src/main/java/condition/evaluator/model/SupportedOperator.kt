package condition.evaluator.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * The operators of an attribute filter, in the order of their wire names.
 */
@Serializable(with = SupportedOperatorSerializer::class)
enum class SupportedOperator {
    EQUAL_TO,
    LESS_THAN,
    GREATER_THAN,
    BETWEEN,
    IN,
    EXISTS,
    CONTAINS,
    CONTAINS_IN_THE_FOLLOWING,
    STARTS_WITH,
    STARTS_WITH_IN_THE_FOLLOWING,
    ENDS_WITH,
    ENDS_WITH_IN_THE_FOLLOWING,
    IN_THE_LAST,
    IN_THE_NEXT,
    AFTER,
    BEFORE,
    ON,
    TODAY,
    EMPTY,
}

internal object SupportedOperatorSerializer : KSerializer<SupportedOperator> by SupportedOperatorSerializerProvider()
