/*
 * Holds a log entry's message, plus optional structured data and an optional trace.
 */
package logger

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class LogRequestLakeField(
    @SerialName(value = "msg") val message: String,
    @SerialName(value = "object_data") val logData: List<Map<String, JsonElement>>? = null,
    @SerialName(value = "trace") val trace: String? = null,
)
