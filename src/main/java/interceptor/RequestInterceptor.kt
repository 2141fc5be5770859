package interceptor

import app.sdk.SdkInstance
import network.NetworkRequest
import network.NetworkResponse

/**
 * A step a server call passes through: it may change the request, the response, or both.
 */
interface RequestInterceptor {
    fun intercept(chain: InterceptorChain): NetworkResponse
}

/**
 * The rest of a call's steps; the last one sends the request.
 */
class InterceptorChain(
    val request: NetworkRequest,
    val sdkInstance: SdkInstance,
    private val index: Int,
    private val send: (NetworkRequest) -> NetworkResponse
) {
    fun proceed(request: NetworkRequest): NetworkResponse =
        if (index < request.interceptors.size) {
            request.interceptors[index].intercept(InterceptorChain(request, sdkInstance, index + 1, send))
        } else {
            send(request)
        }
}

/**
 * A per-instance helper the interceptors of a call use (authorization, authorities).
 */
interface InterceptorRequestHandler
