/*
 * Wraps a BaseRequest2 with a request id, unregistration payload and JWT token.
 */
package app.registration

import network.BaseRequest2

data class UnRegisterUserRequest(
    val baseRequest: BaseRequest2,
    val requestId: String,
    val payload: UnRegisterUserPayload,
    val jwtToken: String
) : BaseRequest2(baseRequest)
