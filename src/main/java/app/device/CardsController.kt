/*
 * Chained put calls fill one org.json object; build passes its current contents to the fromJson
 * extension.
 */
package app.device

import app.json.fromJson
import kotlinx.serialization.json.JsonObject
import org.json.JSONObject

/**
 * Builds a kotlinx-serialization JSON object.
 */
class CardsController {

    private val json = JSONObject()

    fun put(key: String, value: Any?): CardsController = apply { json.put(key, value) }

    fun build(): JsonObject = json.fromJson()
}
