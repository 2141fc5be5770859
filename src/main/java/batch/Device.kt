/*
 * Serializable wrapper for a list under the JSON key custom_attributes.
 */
package batch

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No default here, so decoding fails without custom_attributes.
 */
@Serializable
data class Device(
    @SerialName("custom_attributes")
    val customDeviceAttributes: List<DeviceAttributeDataPoint>
)
