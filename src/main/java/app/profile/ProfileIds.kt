package app.profile

import org.json.JSONObject

/**
 * Identifiers as the profile ids of a request.
 */
fun Map<String, String>.asProfileIds(): JSONObject = JSONObject(this as Map<*, *>)
