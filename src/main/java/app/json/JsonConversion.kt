package app.json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.json.JSONObject

/**
 * The same JSON object as a kotlinx-serialization value.
 */
fun JSONObject.fromJson(): JsonObject = Json.parseToJsonElement(toString()).jsonObject
