package app.bundles

import kotlinx.serialization.json.JsonElement
import org.json.JSONObject

/**
 * Typed key-value data handed with SDK state events. The typed getters give null (or the
 * default) for an absent key and throw ClassCastException for a value of another type.
 */
interface Bundle2 {
    val all: Map<String, Any?>

    fun isEmpty(): Boolean

    fun get(key: String): Any?

    fun getIntOrNull(key: String): Int?

    fun getInt(key: String, defaultValue: Int): Int

    fun getStringOrNull(key: String): String?

    fun getString(key: String, defaultValue: String): String

    fun getLongOrNull(key: String): Long?

    fun getLong(key: String, defaultValue: Long): Long

    fun getDoubleOrNull(key: String): Double?

    fun getDouble(key: String, defaultValue: Double): Double

    fun getBooleanOrNull(key: String): Boolean?

    fun getBoolean(key: String, defaultValue: Boolean): Boolean

    fun getJSONObjectOrNull(key: String): JSONObject?

    fun getJSONObjectOrDefault(key: String, defaultValue: JSONObject): JSONObject

    fun <T, S> getMapOrNull(key: String): Map<T, S>?

    fun <T, S> getMapOrDefault(key: String, defaultValue: Map<T, S>): Map<T, S>

    fun getElementOrNull(key: String): JsonElement?

    fun getElement(key: String, defaultValue: JsonElement): JsonElement

    fun putAll(data: Map<String, Any?>)

    fun put(key: String, value: Any)

    fun remove(key: String)
}
