/*
 * Describes one log entry as JSON with snake_case keys, nesting its lake fields.
 */
package logger

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LogRequestField internal constructor(
    @SerialName(value = "log_type") val logType: String,
    @SerialName(value = "sent_time") val sentTime: String,
    @SerialName(value = "lake_fields") val lakeFields: LogRequestLakeField,
)
