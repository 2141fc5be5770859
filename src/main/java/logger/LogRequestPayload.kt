/*
 * Batches log entries together with query parameters kept as a free-form JSON object.
 */
package logger

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class LogRequestPayload(
    @SerialName(value = "logs") val logs: List<LogRequestField>,
    @SerialName(value = "query_params") val queryParams: JsonObject
)
