package app.datapoint

import app.device.TimeUtils
import kotlinx.serialization.json.JsonObject
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The stored form of an event: name, attributes, and the time in epoch millis and as local time.
 */
fun getDataPointJson(name: String, attributes: JsonObject): JSONObject {
    val now = TimeUtils.getCurrentTimeMillis()
    return JSONObject()
        .put("EVENT_ACTION", name)
        .put("EVENT_ATTRS", attributes.toString())
        .put("EVENT_G_TIME", now.toString())
        .put("EVENT_L_TIME", SimpleDateFormat("d:M:yyyy:H:m:s", Locale.ENGLISH).format(Date(now)))
}
