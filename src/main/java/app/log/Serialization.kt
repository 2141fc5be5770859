package app.log

import kotlinx.serialization.KSerializer

/**
 * The JSON form of [data] for a log line, or null when it can't be serialized.
 */
fun <T> serializeOrNull(serializer: KSerializer<T>, data: T): String? =
    try {
        kotlinx.serialization.json.Json.encodeToString(serializer, data)
    } catch (e: Throwable) {
        null
    }
