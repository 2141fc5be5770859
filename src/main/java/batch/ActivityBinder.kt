package batch

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The type a custom device attribute is sent as.
 */
@Serializable
enum class ActivityBinder {
    @SerialName("string") STRING,
    @SerialName("number") NUMBER,
    @SerialName("boolean") BOOLEAN,
    @SerialName("datetime") TIMESTAMP
}
