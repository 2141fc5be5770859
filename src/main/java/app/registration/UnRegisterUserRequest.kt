package app.registration

import network.BaseRequest

/**
 * The same baseRequest goes to the superclass and stays a property.
 */
data class UnRegisterUserRequest(
    val baseRequest: BaseRequest,
    val requestId: String,
    val payload: UnRegisterUserPayload,
    val data: String
) : BaseRequest(baseRequest)
