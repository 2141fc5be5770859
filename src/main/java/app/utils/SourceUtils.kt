package app.utils

import org.json.JSONObject

object SourceUtils {

    /**
     * The session's campaign parameters as JSON, null when there are none.
     */
    @JvmStatic
    fun sourceToJson(source: Map<String, String>?): JSONObject? = source?.takeIf { it.isNotEmpty() }?.let { JSONObject(it) }
}
