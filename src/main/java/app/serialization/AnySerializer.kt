/*
 * Writes untyped values through kotlinx.serialization by choosing the encoder call from each
 * value's runtime type. Lists and maps recurse through new AnySerializer instances, so nested
 * structures are encoded element by element.
 */
package app.serialization

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@OptIn(ExperimentalSerializationApi::class)
class AnySerializer : KSerializer<Any?> {
    /**
     * A new element-less class descriptor is built on every access.
     */
    override val descriptor: SerialDescriptor
        get() = buildClassSerialDescriptor("AnySerializer")

    override fun serialize(encoder: Encoder, value: Any?) {
        // Float or Short values match no branch and are written as null; a map with a non-String
        // key throws ClassCastException from the key cast.
        when (value) {
            is String -> encoder.encodeString(value)
            is Int -> encoder.encodeInt(value)
            is Long -> encoder.encodeLong(value)
            is Double -> encoder.encodeDouble(value)
            is Boolean -> encoder.encodeBoolean(value)
            is List<*> -> encoder.encodeSerializableValue(
                ListSerializer(AnySerializer()),
                value.map { it }
            )
            is Map<*, *> -> encoder.encodeSerializableValue(
                MapSerializer(String.serializer(), AnySerializer()),
                value.mapKeys { it.key as String }
            )
            // Unsupported types are written as null
            else -> encoder.encodeNull()
        }
    }

    override fun deserialize(decoder: Decoder): Any? {
        // Decoding is not supported; always yields null
        return null
    }
}
