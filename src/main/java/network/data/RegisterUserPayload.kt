package network.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * The body of the enrol and device-add calls: the device's details and the request meta.
 */
@Serializable
data class RegisterUserPayload(
    @SerialName("meta") val meta: DeviceMeta,
    @SerialName("query_params") val queryParams: JsonObject,
    @SerialName("data") val data: JsonObject? = null
)
