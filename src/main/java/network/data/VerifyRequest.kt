package network.data

import network.BaseRequest2

/**
 * A report-add call sending one batch; integration requests go to the partner path.
 */
internal class VerifyRequest(
    baseRequest: BaseRequest2,
    val requestId: String,
    val payload: ReportAddPayload,
    val isIntegrationRequest: Boolean = false,
    val requestConfig: RequestConfig = RequestConfig(true),
    val requestMeta: Map<String, Any> = emptyMap(),
    val networkOptions: Map<String, Any> = emptyMap()
) : BaseRequest2(baseRequest)

class RequestConfig(val isAuthRequired: Boolean)
