package network.data

import network.BaseRequest2

/**
 * A device-add call.
 */
internal class EnrolRequest(
    baseRequest: BaseRequest2,
    val requestId: String,
    val payload: RegisterUserPayload
) : BaseRequest2(baseRequest)
