package utils

import org.json.JSONArray
import org.json.JSONObject

/**
 * The strings of a JSON array, empty for a missing array.
 */
fun jsonArrayToStringSet(jsonArray: JSONArray?): Set<String> =
    (0 until (jsonArray?.length() ?: 0)).map { jsonArray!!.getString(it) }.toSet()

/**
 * The top-level values of a JSON object.
 */
fun jsonToMap(jsonObject: JSONObject): Map<String, Any> =
    jsonObject.keys().asSequence().associateWith { jsonObject.get(it) }
