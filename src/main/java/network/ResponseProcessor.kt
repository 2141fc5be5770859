/*
 * Sends one NetworkRequest and turns the HTTP answer into a NetworkResponse. execute first checks
 * the request filter and moves the uri onto the configured server url if one is set. It then
 * starts an InterceptorChain at position 0 with send passed in. send opens the connection, writes
 * any body and reads the reply.
 */
package network

import android.net.Uri
import app.device.NetworkRequestUtils.replaceAuthority
import app.sdk.SdkInstance
import interceptor.InterceptorChain
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Runs a call through its interceptors and sends it over HTTP. When the instance's config names a
 * server url, every call goes to that server instead of the host in the request.
 */
class ResponseProcessor(private val request: NetworkRequest, private val sdkInstance: SdkInstance) {

    private val tag = "Core_ResponseProcessor"

    fun execute(): NetworkResponse {
        // With no filter the check is skipped; a filter that answers false gives a -100 failure
        // and nothing is sent.
        if (request.requestFilter?.isAllowed(request, sdkInstance.remoteConfig.isAppEnabled) == false) {
            sdkInstance.logger.log(2) { "$tag execute() : app disabled, ${request.uri.path} not sent" }
            return NetworkFailure(-100, "")
        }
        val serverUrl = sdkInstance.config.dataCenterConfig.url
        // Only the scheme and authority come from the configured url; the request keeps its own
        // path and query.
        val uri = if (serverUrl.isBlank()) request.uri else Uri.parse(serverUrl).let {
            replaceAuthority(request.uri, it.encodedAuthority ?: "").buildUpon().scheme(it.scheme).build()
        }
        return InterceptorChain(request, sdkInstance, 0, ::send).proceed(request.copy(uri = uri))
    }

    private fun send(request: NetworkRequest): NetworkResponse {
        var connection: HttpURLConnection? = null
        return try {
            sdkInstance.logger.log {
                "$tag send() : ${request.httpMethod} ${request.uri}" + if (request.shouldLog) " ${request.body ?: ""}" else ""
            }
            connection = (URL(request.uri.toString()).openConnection() as HttpURLConnection).apply {
                requestMethod = request.httpMethod.name
                // A timeout option counts only when it is an Int; otherwise 10,000 ms applies, and
                // reading uses the same value.
                connectTimeout = (request.networkOptions["timeout"] as? Int) ?: TIMEOUT
                readTimeout = connectTimeout
                request.headers.forEach { (key, value) -> setRequestProperty(key, value) }
            }
            request.body?.let { body ->
                connection.doOutput = true
                // This is set after the caller's headers, so it replaces any Content-Type they
                // gave.
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
            val code = connection.responseCode
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            // An error answer may have no error stream, which gives an empty body.
            val body = stream?.bufferedReader()?.use { it.readText() } ?: ""
            if (code in 200..299) NetworkSuccess(body) else NetworkFailure(code, body)
        } catch (e: IOException) {
            sdkInstance.logger.log(1, e) { "$tag send() : ${request.uri.path}" }
            // Network errors give the same -100 code as a filtered request; other exceptions are
            // not caught here.
            NetworkFailure(-100, "")
        } finally {
            connection?.disconnect()
        }
    }

    private companion object {
        const val TIMEOUT = 10_000
    }
}
