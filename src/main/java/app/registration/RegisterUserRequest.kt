package app.registration

import network.BaseRequest
import network.data.RegisterUserPayload

/**
 * The same baseRequest goes to the superclass and stays a property.
 */
data class RegisterUserRequest(
    val baseRequest: BaseRequest,
    val requestId: String,
    val payload: RegisterUserPayload,
    val data: String
) : BaseRequest(baseRequest)
