package authorization

import android.content.Context
import app.sdk.SdkInstance
import core.device.AnalyticsController
import interceptor.InterceptorRequestHandler
import network.auth.AuthRequest

/**
 * Holds the install's token (JWT) for calls that need authorization, and gets a new one from the
 * server when asked.
 */
class AuthorizationRequestHandler(private val context: Context, private val sdkInstance: SdkInstance) :
    InterceptorRequestHandler {

    private val tag = "Core_AuthorizationHandler"

    @Volatile
    private var token: String? = null

    fun getToken(): String? = token

    @Synchronized
    fun authenticate(): String? {
        val uniqueId = AnalyticsController.getStorageController(context, sdkInstance).uniqueId
        val response = AnalyticsController.getApiRepository(context, sdkInstance)
            .authenticate(AuthRequest(sdkInstance.config.appId, uniqueId))
        sdkInstance.logger.log { "$tag authenticate() : success = ${response.isSuccess}" }
        token = response.token
        return token
    }

    /**
     * Asks the server whether the held token is still valid, getting a new one when it is not.
     */
    fun verifyToken(): Boolean {
        val current = token ?: return authenticate() != null
        return AnalyticsController.getApiRepository(context, sdkInstance).isSupported(current) || authenticate() != null
    }
}
