package condition.evaluator.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * A date filter value: a number of days before or after now, or an absolute date.
 */
@Serializable(with = DateValueTypeSerializer::class)
enum class DateValueType {
    PAST,
    FUTURE,
    ABSOLUTE,
}

internal object DateValueTypeSerializer : KSerializer<DateValueType> by DateValueTypeSerializerProvider()
