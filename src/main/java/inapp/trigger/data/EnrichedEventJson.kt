/*
 * Converts an Event to a JSONObject holding its name and its attributes, re-parsed from their
 * string form, under fixed keys, and converts such an object back into an Event.
 */
package inapp.trigger.data

import app.sdk.Event
import org.json.JSONObject

internal object EnrichedEventJson {
    const val eventNameKey = "enrichedEventName"
    const val eventAttributeKey = "enrichedEventAttribute"

    @JvmStatic
    fun toJson(event: Event?): JSONObject {
        // A null event gives an empty object, which fromJson reads back as null because the name
        // key is absent.
        event ?: return JSONObject()
        return JSONObject()
            .put(eventNameKey, event.name)
            .put(
                eventAttributeKey,
                JSONObject(event.attributes.toString())
            )
    }

    @JvmStatic
    fun fromJson(event: JSONObject): Event? {
        if (!event.has(eventNameKey)) return null
        return Event(
            event.getString(eventNameKey),
            event.optJSONObject(eventAttributeKey) ?: JSONObject()
        )
    }
}
