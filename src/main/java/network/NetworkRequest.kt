package network

import android.net.Uri
import interceptor.RequestFilter
import interceptor.RequestInterceptor
import org.json.JSONObject
import security.EncryptionKey

/**
 * A server call ready to run through its interceptors.
 */
class NetworkRequest(
    val uri: Uri,
    val httpMethod: HttpMethod,
    val headers: Map<String, String>,
    val body: JSONObject?,
    val interceptors: List<RequestInterceptor>,
    val requestFilter: RequestFilter?,
    val encryptionKey: EncryptionKey,
    val isSessionRequired: Boolean,
    val shouldLog: Boolean,
    val requestMeta: Map<String, Any>,
    val networkOptions: Map<String, Any>
) {
    /**
     * The same call with other headers and body, as interceptors pass it on.
     */
    fun copy(uri: Uri = this.uri, headers: Map<String, String> = this.headers, body: JSONObject? = this.body) =
        NetworkRequest(
            uri, httpMethod, headers, body, interceptors, requestFilter, encryptionKey, isSessionRequired,
            shouldLog, requestMeta, networkOptions
        )
}
