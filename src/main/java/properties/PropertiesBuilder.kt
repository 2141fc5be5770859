/*
 * Collects attributes into one JSONObject, turning each value into a form JSON can hold as it is
 * added; build returns the result as a kotlinx JsonObject.
 */
package properties

import app.device.AttributeValueFactory
import app.device.TimeUtils
import model.GeoPoint
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date
import kotlinx.serialization.json.JsonObject
import app.json.fromJson

/**
 * Collects an event's attributes. Dates are kept as ISO text, locations as "lat,lon".
 */
class PropertiesBuilder {

    private val attributes = JSONObject()

    fun addAttribute(name: String, value: Any?): PropertiesBuilder {
        // Blank names are dropped and others trimmed, so " a" and "a" share one key and the later
        // value wins.
        if (name.isBlank()) return this
        attributes.put(
            name.trim(),
            when (value) {
                is Date -> AttributeValueFactory.formatDate(value)
                is GeoPoint -> "${value.latitude},${value.longitude}"
                is Collection<*> -> JSONArray(value)
                is Map<*, *> -> JSONObject(value)
                // JSONObject.put removes a key given null, so JSONObject.NULL keeps the attribute
                // present.
                null -> JSONObject.NULL
                else -> value
            }
        )
        return this
    }

    /**
     * Adds an ISO-8601 date such as "2015-08-26T12:13:40Z".
     */
    fun addDateIso(name: String, iso: String): PropertiesBuilder {
        if (TimeUtils.isDate(iso)) addAttribute(name, AttributeValueFactory.create(iso))
        return this
    }

    fun build(): JsonObject = attributes.fromJson()
}
