package condition.evaluator.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * The data type of a filtered attribute; it picks the evaluator.
 */
@Serializable(with = SupportedDataTypeSerializer::class)
enum class SupportedDataType {
    STRING,
    DOUBLE,
    BOOL,
    DATETIME,
    ARRAY_STRING,
    ARRAY_DOUBLE,
}

internal object SupportedDataTypeSerializer : KSerializer<SupportedDataType> by SupportedDataTypeSerializerProvider()
