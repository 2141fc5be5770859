/*
 * Device authorization outcome; the token is nullable, with its response code.
 */
package network

data class DeviceAuthorizationResponse(
    val isSuccess: Boolean,
    val token: String?,
    val responseCode: Int
)
