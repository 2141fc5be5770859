/*
 * Builds a base request from an existing one and attaches a log payload.
 */
package logger

import network.BaseRequest2

class LogPayloadRequest(
    baseRequest: BaseRequest2,
    val payload: LogRequestPayload
) : BaseRequest2(baseRequest)
