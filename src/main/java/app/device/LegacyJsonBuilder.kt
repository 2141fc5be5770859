/*
 * Chained puts fill one org.json object; build returns that same object, so later puts change it
 * too.
 */
package app.device

import org.json.JSONObject

/**
 * Builds an org.json object.
 */
class LegacyJsonBuilder {

    private val json = JSONObject()

    fun put(key: String, value: Any?): LegacyJsonBuilder = apply { json.put(key, value) }

    fun putString(key: String, value: String?): LegacyJsonBuilder = apply { json.put(key, value) }

    fun build(): JSONObject = json
}
