package network.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Asks the server for a token (JWT) for this app install.
 */
@Serializable
data class AuthRequest(
    @SerialName("app_key") val appKey: String,
    @SerialName("unique_id") val uniqueId: String
)
