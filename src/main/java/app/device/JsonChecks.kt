package app.device

import org.json.JSONObject

/**
 * True for a missing object and for one without keys.
 */
fun isNullOrEmpty(json: JSONObject?): Boolean = json == null || json.length() == 0
