/*
 * Holds device-level request metadata for serialization with kotlinx.serialization, mapping each
 * property to a short JSON key.
 */
package network.data

import app.sdk.IntegrationMeta
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * integrations is nullable, and the class serial name is a fixed string that does not match this
 * package path.
 */
@Serializable
@SerialName("com.moengage.core.internal.model.network.data.DeviceMeta")
data class DeviceMeta(
    @SerialName("bid")
    val batchId: String,
    @SerialName("request_time")
    val requestTime: String,
    @SerialName("dev_pref")
    val deviceTrackingPreferences: DeviceTrackingPreference,
    @SerialName("integrations")
    val integrations: List<IntegrationMeta>?
)
