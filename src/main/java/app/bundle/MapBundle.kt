/*
 * Holds bundle entries in a private mutable map seeded from the constructor argument, and reads
 * and changes them through the typed getters and mutators that Bundle2 requires. Each typed getter
 * reads the key once. It returns null or the given default when the key is missing or maps to
 * null. It throws ClassCastException when the stored value has another runtime type. A MapBundle
 * equals any Bundle2 whose all map has the same entries, and its hash comes from the same backing
 * map.
 */
package app.bundle

import kotlinx.serialization.json.JsonElement
import app.bundles.Bundle2
import org.json.JSONObject

class MapBundle(initialData : Map<String, Any?> = emptyMap()) : Bundle2 {

    /**
     * Nulls can enter through the constructor or putAll but not put; getters treat them like
     * missing keys, yet they still count for all, isEmpty and equals.
     */
    private val values = mutableMapOf<String, Any?>()

    init {
        values.putAll(initialData)
    }

    /**
     * Returns the backing map itself rather than a snapshot, so later put and remove calls show
     * through a reference taken earlier.
     */
    override val all: Map<String, Any?>
        get() = values

    override fun isEmpty(): Boolean {
        return values.isEmpty()
    }

    override fun equals(other: Any?): Boolean {
        if (other !is Bundle2) return false
        return values == other.all
    }

    override fun hashCode(): Int = values.hashCode()

    override fun get(key: String): Any? = values[key]

    override fun getIntOrNull(key: String): Int? = values[key]?.let {
        when (it) {
            is Int -> it
            else -> throw ClassCastException("$key is not of type Int")
        }
    }

    override fun getInt(key: String, defaultValue: Int): Int = values[key]?.let {
        // No numeric widening happens: a stored 5L makes getInt throw instead of returning 5.
        it as? Int ?: throw ClassCastException("$key is not of type Int")
    } ?: defaultValue

    override fun getStringOrNull(key: String): String? = values[key]?.let {
        when (it) {
            is String -> it
            else -> throw ClassCastException("$key is not of type String")
        }
    }

    override fun getString(key: String, defaultValue: String): String = values[key]?.let {
        it as? String ?: throw ClassCastException("$key is not of type String")
    } ?: defaultValue

    override fun getLongOrNull(key: String): Long? = values[key]?.let {
        when (it) {
            is Long -> it
            else -> throw ClassCastException("$key is not of type Long")
        }
    }

    override fun getLong(key: String, defaultValue: Long): Long = values[key]?.let {
        it as? Long ?: throw ClassCastException("$key is not of type Long")
    } ?: defaultValue

    override fun getDoubleOrNull(key: String): Double? = values[key]?.let {
        when (it) {
            is Double -> it
            else -> throw ClassCastException("$key is not of type Double")
        }
    }

    override fun getDouble(key: String, defaultValue: Double): Double = values[key]?.let {
        it as? Double ?: throw ClassCastException("$key is not of type Double")
    } ?: defaultValue

    override fun getBooleanOrNull(key: String): Boolean? = values[key]?.let {
        when (it) {
            is Boolean -> it
            else -> throw ClassCastException("$key is not of type Boolean")
        }
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean = values[key]?.let {
        it as? Boolean ?: throw ClassCastException("$key is not of type Boolean")
    } ?: defaultValue

    override fun getJSONObjectOrNull(key: String): JSONObject? = values[key]?.let {
        when (it) {
            is JSONObject -> it
            else -> throw ClassCastException("$key is not of type JSONObject")
        }
    }

    override fun getJSONObjectOrDefault(key: String, defaultValue: JSONObject): JSONObject = values[key]?.let {
        it as? JSONObject ?: throw ClassCastException("$key is not of type JSONObject")
    } ?: defaultValue

    /**
     * Generic arguments are erased at runtime, so this cast only checks that the value is some
     * Map, not its key or value types.
     */
    override fun <T, S> getMapOrNull(key: String): Map<T, S>? = values[key]?.let {
        it as? Map<T, S> ?: throw ClassCastException("$key is not of type Map<String, Any>")
    }

    override fun <T, S> getMapOrDefault(
        key: String,
        defaultValue: Map<T, S>
    ): Map<T, S> {
        return values[key]?.let {
            // This return leaves getMapOrDefault from inside let, so defaultValue is used only
            // when the key is missing or null.
            return it as? Map<T, S> ?: throw ClassCastException("$key is not of type Map<>")
        } ?: defaultValue
    }

    override fun getElementOrNull(key: String): JsonElement? = values[key]?.let {
        // A mismatched value fails in the plain cast, whose exception does not name the key.
        it as JsonElement
    }

    override fun getElement(key: String, defaultValue: JsonElement): JsonElement = values[key]?.let {
        it as JsonElement
    } ?: defaultValue

    override fun putAll(data: Map<String, Any?>) {
        values.putAll(data)
    }

    override fun put(key: String, value: Any) {
        values[key] = value
    }

    override fun remove(key: String) {
        values.remove(key)
    }

    override fun toString(): String {
        return values.toString()
    }
}
