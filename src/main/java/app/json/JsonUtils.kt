package app.json

import kotlinx.serialization.json.JsonObject
import org.json.JSONObject

/**
 * Conversions from kotlinx-serialization values to org.json ones.
 */
object JsonUtils {
    fun toJsonObject(json: JsonObject): JSONObject = JSONObject(json.toString())
}
