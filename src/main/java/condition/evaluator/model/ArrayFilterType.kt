package condition.evaluator.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * How the elements of an array attribute combine: one of them must match, or all of them.
 */
@Serializable(with = ArrayFilterTypeSerializer::class)
enum class ArrayFilterType {
    ANY_OF,
    ALL_OF,
}

internal object ArrayFilterTypeSerializer : KSerializer<ArrayFilterType> by ArrayFilterTypeSerializerProvider()
