/*
 * Wraps kotlinx.serialization around one shared Json instance that writes default-valued
 * properties and leaves out null ones. Each encode and decode helper uses that instance unless
 * given another Json, and reified variants take their serializer from the passed instance's
 * module. toJsonElement turns loose values into JSON, while getJsonValue and decodeJsonElement
 * read values back by requested Kotlin type.
 */
package app.device

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.serializer

/**
 * Java callers reach this through defaultJsonInstance(); Kotlin code goes through getDefaultJson()
 * below.
 */
@get:JvmName("defaultJsonInstance")
internal val defaultJson = Json { configureJson() }

internal fun toJsonElement(value: Any): JsonElement {
    return try {
        // Strings are checked only at their first and last characters, so text like "{oops}"
        // reaches the parser, throws, and the catch returns it as a plain string primitive.
        when (val obj = value) {
            is String -> {
                // Strings wrapped in braces or brackets are parsed as JSON
                if (obj.startsWith("{") && obj.endsWith("}")) {
                    Json.parseToJsonElement(obj)
                } else if (obj.startsWith("[") && obj.endsWith("]")) {
                    Json.parseToJsonElement(obj)
                } else {
                    JsonPrimitive(obj)
                }
            }
            is Number -> JsonPrimitive(obj)
            is Boolean -> JsonPrimitive(obj)
            else -> JsonPrimitive(obj.toString())
        }
    } catch (t: Throwable) {
        JsonPrimitive(value.toString())
    }
}

internal fun <T> decodeFromStringWith(
    deserializer: DeserializationStrategy<out T>,
    value: String,
    json: Json = getDefaultJson()
): T {
    return json.decodeFromString(deserializer, value)
}

internal inline fun <reified T> decodeReified(
    value: String,
    json: Json = getDefaultJson()
): T {
    // Looking up the serializer in the passed Json's module lets contextual serializers registered
    // there be found.
    return json.decodeFromString(json.serializersModule.serializer<T>(), value)
}

private fun JsonBuilder.configureJson() {
    encodeDefaults = true
    // Null-valued properties are omitted when encoding, and missing nullable properties decode as
    // null.
    explicitNulls = false
}

/**
 * The cast throws ClassCastException when the value encodes to something other than an object,
 * e.g. a String or List.
 */
internal fun <T> encodeToJsonObject(serializer: SerializationStrategy<in T>, value: T, json: Json = getDefaultJson()): JsonObject =
    json.encodeToJsonElement(serializer, value) as JsonObject

internal inline fun <reified T> encodeReifiedToJsonObject(value: T, json: Json = getDefaultJson()): JsonObject =
    json.encodeToJsonElement(json.serializersModule.serializer<T>(), value) as JsonObject

internal fun <T> encodeToString(serializer: SerializationStrategy<in T>, value: T, json: Json = getDefaultJson()): String =
    json.encodeToString(serializer, value)

internal inline fun <reified T> encodeReifiedToString(value: T, json: Json = getDefaultJson()): String =
    json.encodeToString(json.serializersModule.serializer<T>(), value)

internal fun getDefaultJson(): Json = defaultJson

// Reads the value stored under [key] as [T]; a JSON null yields null, a missing key throws.
internal inline fun <reified T> JsonObject.getJsonValue(key: String): T? {
    // A missing key throws IllegalArgumentException here; a key present with a JSON null does not.
    require(this.containsKey(key)) { "Key '$key' is missing in JsonObject." }
    return when (val value = this.get(key)) {
        is JsonNull, null -> null
        else -> when (T::class) {
            // The OrNull accessors return null for a primitive of the wrong shape, e.g. "abc" or
            // 1.5 requested as Int.
            Int::class -> value.jsonPrimitive.intOrNull as T
            Long::class -> value.jsonPrimitive.longOrNull as T
            Double::class -> value.jsonPrimitive.doubleOrNull as T
            Float::class -> value.jsonPrimitive.floatOrNull as T
            Boolean::class -> value.jsonPrimitive.booleanOrNull as T
            String::class -> value.jsonPrimitive.content as T
            // Requesting JsonObject or JsonArray throws when the stored value has another shape.
            JsonObject::class -> value.jsonObject as T
            JsonArray::class -> value.jsonArray as T
            else -> throw UnsupportedOperationException("Unsupported type requested: ${T::class}")
        }
    }
}

/**
 * Unlike getJsonValue, JsonNull is not special-cased: a JsonNull receiver yields null for numeric
 * and Boolean types but the text "null" for String.
 */
internal inline fun <reified T> JsonElement.decodeJsonElement(): T {
    return when (T::class) {
        Int::class -> this.jsonPrimitive.intOrNull as T
        Long::class -> this.jsonPrimitive.longOrNull as T
        Double::class -> this.jsonPrimitive.doubleOrNull as T
        Float::class -> this.jsonPrimitive.floatOrNull as T
        Boolean::class -> this.jsonPrimitive.booleanOrNull as T
        String::class -> this.jsonPrimitive.content as T
        JsonObject::class -> this.jsonObject as T
        JsonArray::class -> this.jsonArray as T
        else -> throw UnsupportedOperationException("Unsupported type requested: ${T::class}")
    }
}
