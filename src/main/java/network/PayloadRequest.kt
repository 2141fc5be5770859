/*
 * Couples a DeleteUserPayload and request id with an unencrypted copy of a base request.
 */
package network

internal class PayloadRequest(
    val baseRequest: BaseRequest2,
    val payload: DeleteUserPayload,
    val requestId: String,
) : BaseRequest2(baseRequest = baseRequest, isEncrypted = false)
