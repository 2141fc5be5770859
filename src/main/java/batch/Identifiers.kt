package batch

import app.sdk.InSessionAttributes
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The device's and user's ids sent with a batch; a null id is left out.
 */
@Serializable
data class Identifiers(
    @SerialName("moe_gaid") val aaid: String? = null,
    @SerialName("app_instance_id") val appInstanceId: String? = null,
    @SerialName("session_attributes") val sessionAttributes: InSessionAttributes? = null,
    @SerialName("segment_id") val segmentAnonymousId: String? = null,
    @SerialName("m_particle_id") val mParticleDeviceId: String? = null
)
