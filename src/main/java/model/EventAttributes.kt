/*
 * Collects the attributes of a test event into one JSON object, which toString renders as JSON
 * text.
 */
package model

import org.json.JSONArray
import org.json.JSONObject

/**
 * The attributes of a test in-app event.
 */
class EventAttributes {
    val payload: JSONObject = JSONObject()

    fun putString(key: String, value: String) {
        payload.put(key, value)
    }

    /**
     * Stores the list as a JSON array; a repeated key replaces its earlier value.
     */
    fun putList(key: String, values: List<String>) {
        payload.put(key, JSONArray(values))
    }

    fun putJson(key: String, value: JSONObject) {
        payload.put(key, value)
    }

    override fun toString(): String = payload.toString()
}
