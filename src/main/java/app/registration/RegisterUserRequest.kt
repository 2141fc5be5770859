/*
 * Wraps a BaseRequest2 with a request id, registration payload and JWT token.
 */
package app.registration

import network.BaseRequest2
import network.data.RegisterUserPayload

data class RegisterUserRequest(
    val baseRequest: BaseRequest2,
    val requestId: String,
    val payload: RegisterUserPayload,
    val jwtToken: String
) : BaseRequest2(baseRequest)
