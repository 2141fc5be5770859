package nortavan

import org.json.JSONObject

/**
 * A test in-app event as stored for upload; the timestamp is in millis.
 */
data class AttributeEvent(
    val name: String,
    val attributes: JSONObject,
    val screenContext: ScreenContext,
    val timestamp: Long
)
