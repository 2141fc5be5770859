package interceptor

import android.util.Base64
import authorization.AuthorizationRequestHandler
import cipher.CipherAlgorithm
import cipher.CipherHelper
import cipher.ResultStatus
import network.NetworkFailure
import network.NetworkRequest
import network.NetworkResponse
import network.NetworkSuccess
import org.json.JSONObject
import utils.sdkVersionCode

/**
 * Tells the server the SDK version.
 */
class VersionInterceptor : RequestInterceptor {
    override fun intercept(chain: InterceptorChain): NetworkResponse =
        chain.proceed(chain.request.copy(headers = chain.request.headers + ("SDK-VER" to sdkVersionCode.toString())))
}

/**
 * Turns a failure inside the call into a failed response.
 */
class ErrorInterceptor : RequestInterceptor {
    override fun intercept(chain: InterceptorChain): NetworkResponse =
        try {
            chain.proceed(chain.request)
        } catch (t: Throwable) {
            chain.sdkInstance.logger.log(1, t) { "Core_ErrorInterceptor intercept() : ${chain.request.uri.path}" }
            NetworkFailure(-100, "")
        }
}

/**
 * Logs the answer of a call.
 */
class ResponseInterceptor : RequestInterceptor {
    override fun intercept(chain: InterceptorChain): NetworkResponse {
        val response = chain.proceed(chain.request)
        chain.sdkInstance.logger.log {
            val path = chain.request.uri.path
            when {
                response is NetworkSuccess && chain.request.shouldLog -> "Core_ResponseInterceptor $path : ${response.body}"
                response is NetworkFailure -> "Core_ResponseInterceptor $path : failed ${response.code} ${response.body}"
                else -> "Core_ResponseInterceptor $path : success"
            }
        }
        return response
    }
}

/**
 * Sends the install's token (JWT) in the Authorization header, getting one first when none is held.
 */
class AuthorizationInterceptor(private val requestHandler: AuthorizationRequestHandler) : RequestInterceptor {
    override fun intercept(chain: InterceptorChain): NetworkResponse {
        val token = requestHandler.getToken() ?: requestHandler.authenticate()
            ?: return NetworkFailure(401, "")
        return chain.proceed(chain.request.copy(headers = chain.request.headers + ("Authorization" to "Bearer $token")))
    }
}

/**
 * Gets a new token and sends the call again once when the server refuses the token (401).
 */
class AuthorizationRetryInterceptor(private val authorizationRequestHandler: AuthorizationRequestHandler) : RequestInterceptor {
    override fun intercept(chain: InterceptorChain): NetworkResponse {
        val response = chain.proceed(chain.request)
        if (response !is NetworkFailure || response.code != 401) return response
        val token = authorizationRequestHandler.authenticate() ?: return response
        return chain.proceed(chain.request.copy(headers = chain.request.headers + ("Authorization" to "Bearer $token")))
    }
}

/**
 * Encrypts the request body with the request's AES-256 key into {"data": ...} and decrypts an
 * answer given in the same form.
 */
class EncryptionInterceptor : RequestInterceptor {
    override fun intercept(chain: InterceptorChain): NetworkResponse {
        val request = chain.request
        val key = request.encryptionKey
        if (!key.isEnabled) return chain.proceed(request)
        val keyBytes = Base64.decode(key.key, Base64.DEFAULT)
        val body = request.body?.let {
            val result = CipherHelper.encrypt(CipherAlgorithm.AES_256_GCM, keyBytes, it.toString())
            if (result.status == ResultStatus.FAILURE) return NetworkFailure(-100, "")
            JSONObject().put("data", result.value)
        }
        val response = chain.proceed(request.copy(body = body))
        if (response !is NetworkSuccess) return response
        val data = JSONObject(response.body).optString("data", "")
        if (data.isEmpty()) return response
        val decrypted = CipherHelper.decrypt(CipherAlgorithm.AES_256_GCM, keyBytes, data)
        return if (decrypted.status == ResultStatus.SUCCESS) NetworkSuccess(decrypted.value ?: "") else NetworkFailure(-100, "")
    }
}

/**
 * Names the key version an encrypted body was made with.
 */
class DefaultHeadersInterceptor : RequestInterceptor {
    override fun intercept(chain: InterceptorChain): NetworkResponse =
        chain.proceed(
            chain.request.copy(headers = chain.request.headers + ("MOE-PAYLOAD-ENC-KEY-VERSION" to chain.request.encryptionKey.version))
        )
}

/**
 * Lets no call through while the server has turned the app off, except the config call that can
 * turn it on again.
 */
class RequestFilter {
    fun isAllowed(request: NetworkRequest, isAppEnabled: Boolean): Boolean =
        isAppEnabled || request.uri.path?.contains("sdkconfig") == true
}
