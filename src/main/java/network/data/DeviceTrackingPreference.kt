/*
 * Wraps a single opt-in flag, serialized under e_t_p and nested in DeviceMeta as dev_pref.
 */
package network.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.internal.model.network.data.DeviceTrackingPreference")
data class DeviceTrackingPreference(
    @SerialName("e_t_p")
    val isDataTrackingOptedIn: Boolean,
)
