/*
 * Collects a request's parts through chained setters, each of which returns the builder. build
 * then hands them all to one NetworkRequest.
 */
package network

import android.net.Uri
import interceptor.RequestFilter
import interceptor.RequestInterceptor
import kotlinx.serialization.json.JsonObject
import org.json.JSONObject
import security.EncryptionKey

/**
 * Builds a [NetworkRequest]; headers, body and interceptors are added in call order.
 */
class RequestBuilder(private val uri: Uri, private val httpMethod: HttpMethod) {

    /**
     * Keeps insertion order; adding a key again replaces its value but keeps its first position.
     */
    private val headers = LinkedHashMap<String, String>()
    private var body: JSONObject? = null
    private val interceptors = mutableListOf<RequestInterceptor>()
    private var requestFilter: RequestFilter? = null
    /**
     * Defaults are the default encryption key, no session needed, logging on, and empty meta and
     * options.
     */
    private var encryptionKey = EncryptionKey.defaultKey()
    private var isSessionRequired = false
    private var shouldLog = true
    private var requestMeta: Map<String, Any> = emptyMap()
    private var networkOptions: Map<String, Any> = emptyMap()

    fun addHeader(key: String, value: String) = apply { headers[key] = value }

    /**
     * Converts the body by re-parsing its text form into an org.json object; like body, it
     * replaces any body set before.
     */
    fun addBody(body: JsonObject) = apply { this.body = JSONObject(body.toString()) }

    fun body(body: JSONObject) = apply { this.body = body }

    fun addInterceptor(interceptor: RequestInterceptor) = apply { interceptors.add(interceptor) }

    /**
     * Adds the interceptors after those already added.
     */
    fun setInterceptors(interceptors: List<RequestInterceptor>) = apply { this.interceptors.addAll(interceptors) }

    fun setRequestFilter(requestFilter: RequestFilter) = apply { this.requestFilter = requestFilter }

    fun setEncryptionKey(encryptionKey: EncryptionKey) = apply { this.encryptionKey = encryptionKey }

    fun setSessionRequired(isSessionRequired: Boolean) = apply { this.isSessionRequired = isSessionRequired }

    /**
     * Keeps the request and response bodies out of the logs.
     */
    fun disableLogging() = apply { shouldLog = false }

    /**
     * Replaces any meta set before instead of merging with it.
     */
    fun addRequestMeta(requestMeta: Map<String, Any>) = apply { this.requestMeta = requestMeta }

    fun setNetworkOptions(networkOptions: Map<String, Any>) = apply { this.networkOptions = networkOptions }

    /**
     * Interceptors are copied, so adding to this builder afterwards leaves an already built
     * request's list unchanged.
     */
    fun build() = NetworkRequest(
        uri, httpMethod, headers, body, interceptors.toList(), requestFilter, encryptionKey, isSessionRequired,
        shouldLog, requestMeta, networkOptions
    )
}
