/*
 * Models a named event with JSON attributes, serializable under a fixed serial name. Each instance
 * builds key from name and attributes, stamps the construction time, and classifies itself as
 * interactive from key.
 */
package app.sdk

import app.datapoint.getDataPointJson
import app.device.TimeUtils.getCurrentTimeMillis
import app.event.InteractiveEventChecker
import app.json.fromJson
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonObject
import org.json.JSONObject

@Serializable
@SerialName("com.moengage.core.internal.model.Event")
public class Event(
    public val name: String,
    public val attributes: JsonObject,
) {

    // Serialized form of the event, derived from name and attributes; not part of the serial form
    @Transient
    public val key: String = getDataPointJson(name, attributes).toString()

    public val time: Long = getCurrentTimeMillis()

    /**
     * Must stay below key, because initializers run in declaration order and the checker reads
     * key.
     */
    public val isInteractiveEvent: Boolean = InteractiveEventChecker().isInteractiveEvent(key)

    /**
     * Converts the org.json object to a JsonObject with fromJson, then delegates to the primary
     * constructor.
     */
    @Deprecated("use the constructor with [JsonObject] instead")
    public constructor(name: String, attributes: JSONObject) : this(name, attributes.fromJson())
}
