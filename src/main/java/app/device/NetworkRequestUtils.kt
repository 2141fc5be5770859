/*
 * Assembles outgoing network requests for an SDK instance: a RequestBuilder carrying the app-key
 * header and an interceptor chain, the device and app query parameters, and the base https URI for
 * the configured data center. getInterceptorRequestHandlers produces a handler map under
 * AUTHORIZATION_HANDLER_KEY and AUTHORITY_HANDLER_KEY, and buildRequest reads it back by those
 * same keys, so both handlers must be present before a request can be built. getConfigRequest,
 * createRequestInterceptors and createNetworkInterceptors each read the network data security flag
 * on their own to decide whether encryption pieces are included.
 */
package app.device

import cipher.CipherHelper
import crypto.CryptoException
import crypto.EncryptionException
import platform.DeviceHelper
import app.global.AppMetaProvider
import app.config.DatabaseManager
import exception.ConfigException
import exception.RequestException
import app.sdk.IntegrationMeta
import security.EncryptionKey
import app.sdk.SdkInstance
import android.content.Context
import android.net.Uri
import android.util.Base64
import core.device.AnalyticsController
import core.device.getDataCenterUrl
import session.UserSessionChecker
import annotation.PublicApi
import app.device.TimeUtils.getCurrentTimeMillis
import app.device.TimeUtils.getTimeZoneOffset
import feature.FeatureChecker
import utils.sdkVersionCode
import advertising.AdvertisingIdHelper
import network.BaseRequest2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import authorization.AuthorizationRequestHandler
import network.AuthorityHandler
import network.HttpMethod
import network.RequestBuilder
import interceptor.AuthorizationInterceptor
import interceptor.AuthorizationRetryInterceptor
import interceptor.DefaultHeadersInterceptor
import interceptor.EncryptionInterceptor
import interceptor.RequestFilter
import interceptor.InterceptorRequestHandler
import interceptor.RequestInterceptor
import interceptor.ResponseInterceptor
import cipher.CipherAlgorithm
import cipher.ResultStatus

internal const val DEFAULT_ERROR_CODE = -100
private const val DEFAULT_NETWORK_ERROR_CODE = -99
private const val HTTP_UNAUTHORIZED = 401
private const val EMPTY_STRING = ""
private const val HTTP_FORBIDDEN = 403
private const val INTERNAL_ERROR_CODE = -1200

object NetworkRequestUtils {

/**
 * With encryption on, the stored key must be JSON holding both "key" and "version"; for example
 * {"key":"k","version":"1"} yields EncryptionKey(true, "k", "1"). A null stored key or a missing
 * field throws ConfigException. Text that is not JSON makes the JSONObject constructor throw
 * JSONException. With encryption off, the request is built without an EncryptionKey.
 */
@PublicApi
fun getConfigRequest(context: Context, sdkInstance: SdkInstance): BaseRequest2 {
    val storageController = AnalyticsController.getStorageController(context, sdkInstance)

    return if (sdkInstance.config.networkRequestConfig.networkDataSecurityConfig.isEncryptionEnabled) {
        val networkDataEncryptionKey = storageController.encryptionKey
            ?: throw ConfigException("Encryption key can't be null")
        val encryptionKeyData = JSONObject(networkDataEncryptionKey)
        if (!encryptionKeyData.has("key") || !encryptionKeyData.has("version")) {
            throw ConfigException()
        }

        BaseRequest2(
            sdkInstance.config.appId,
            getQueryParams(context, sdkInstance),
            storageController.uniqueId,
            DeviceHelper.getDeviceInfo(context),
            EncryptionKey(
                true,
                encryptionKeyData.getString("key"),
                encryptionKeyData.getString("version")
            ),
        )
    } else {
        BaseRequest2(
            sdkInstance.config.appId,
            getQueryParams(context, sdkInstance),
            storageController.uniqueId,
            DeviceHelper.getDeviceInfo(context)
        )
    }
}

/**
 * Delegates to buildRequest, taking the session requirement from UserSessionChecker at call time;
 * isAuthRequired defaults to true, so callers must pass false to leave out the authorization
 * interceptors.
 */
@Throws(RequestException::class)
internal fun buildRequestWithOptions(
    uri: Uri,
    httpMethod: HttpMethod,
    sdkInstance: SdkInstance,
    cipher: EncryptionKey,
    interceptorRequestHandlers: Map<String, InterceptorRequestHandler>,
    isAuthRequired: Boolean = true
): RequestBuilder {
    return buildRequest(
        uri = uri,
        httpMethod = httpMethod,
        sdkInstance = sdkInstance,
        networkDataEncryptionKey = cipher,
        interceptorRequestHandlers = interceptorRequestHandlers,
        sessionRequired = UserSessionChecker.isSessionRequired(),
        isAuthRequired = isAuthRequired
    )
}

/**
 * Fails before building anything when the input is unusable. A blank app ID throws
 * RequestException. The safe casts turn a missing key, or a value of the wrong type at a key, into
 * null, and the require then throws IllegalArgumentException.
 */
@Throws(RequestException::class)
internal fun buildRequest(
    uri: Uri,
    httpMethod: HttpMethod,
    sdkInstance: SdkInstance,
    networkDataEncryptionKey: EncryptionKey,
    interceptorRequestHandlers: Map<String, InterceptorRequestHandler>,
    sessionRequired: Boolean,
    isAuthRequired: Boolean
): RequestBuilder {
    if (sdkInstance.config.appId.isBlank()) {
        throw RequestException("App ID has not been set")
    }
    val authorizationRequestHandler =
        interceptorRequestHandlers[AUTHORIZATION_HANDLER_KEY] as? AuthorizationRequestHandler
    val authoritiesRequestHandler =
        interceptorRequestHandlers[AUTHORITY_HANDLER_KEY] as? AuthorityHandler
    require(authorizationRequestHandler != null && authoritiesRequestHandler != null) {
        "Required interceptor request handler not available"
    }

    val requestBuilder = RequestBuilder(uri, httpMethod)
    // Authorization interceptors are requested only when the caller asks for auth and JWT is
    // enabled in the config.
    val request = requestBuilder
        .addHeader("MOE-APPKEY", sdkInstance.config.appId)
        .setInterceptors(
            createRequestInterceptors(
                sdkInstance,
                authorizationRequestHandler,
                authoritiesRequestHandler,
                isAuthRequired && sdkInstance.config.networkRequestConfig.networkAuthorizationConfig.isJwtEnabled
            )
        )
        .setRequestFilter(RequestFilter())
        .setInterceptors(createNetworkInterceptors(sdkInstance.config))
        .setEncryptionKey(networkDataEncryptionKey)
        .setSessionRequired(sessionRequired)

    // Added only for a non-blank project ID, the same condition that governs project_code in the
    // query parameters.
    if (sdkInstance.config.projectConfig.projectId.isNotBlank()) {
        request.addHeader(
            "MOE-PROJECT-CODE",
            sdkInstance.config.projectConfig.projectId
        )
    }

    return request
}

/**
 * Re-reads the clock, storage and device info on every call, so device_ts is the moment of
 * building. The version name and advertising ID are added only while the user-data setting reports
 * not enabled.
 */
@Deprecated(message = "Use getQueryParams(context, sdkInstance) instead")
@Throws(JSONException::class)
internal fun getQueryParams(context: Context, sdkInstance: SdkInstance): LegacyJsonBuilder {
    val queryParams = LegacyJsonBuilder()
    val storageController = AnalyticsController.getStorageController(context, sdkInstance)
    val currentTime = getCurrentTimeMillis()
    val deviceInfo = DeviceHelper.getDeviceInfo(context)

    queryParams.putString("os", deviceInfo.platformType)
        .putString("app_id", sdkInstance.config.appId)
        .putString("sdk_ver", sdkVersionCode.toString())
        .putString("unique_id", storageController.uniqueId)
        .putString("device_ts", currentTime.toString())
        .putString("device_tz_offset", getTimeZoneOffset().toString())
        .putString("app_ver", AppMetaProvider.getAppMeta(context).versionCode.toString())

    if (deviceInfo.osType != null) {
        queryParams.putString("moe_os_type", deviceInfo.osType)
    }

    if (storageController.userDataSettings.isEnabled.not()) {
        queryParams.putString("app_version_name", AppMetaProvider.getAppMeta(context).versionName)

        if (storageController.advertisingSettings.isEnabled) {
            // The stored advertising ID wins, and the helper is asked only when it is blank. The
            // helper's result may be null, so an empty stored value with no helper result writes
            // no moe_gaid.
            val gaid = storageController.advertisingId.ifBlank {
                AdvertisingIdHelper.getAdvertisingIdInfo(context)?.advertisingId
            }
            if (!gaid.isNullOrBlank()) {
                queryParams.putString("moe_gaid", gaid)
            }
        }
    }

    queryParams.putString("moe_push_ser", storageController.pushSerial)

    if (sdkInstance.config.projectConfig.projectId.isNotBlank()) {
        queryParams.putString("project_code", sdkInstance.config.projectConfig.projectId)
    }

    return queryParams
}

/**
 * Encrypts the body's toString() with RSA under the Base64-decoded key text. A FAILURE status and
 * a null result value each throw CryptoException, so the returned string is never null.
 */
@Throws(EncryptionException::class, CryptoException::class)
fun encryptRequestBody(
    encryptionKey: String = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuejZIFAZj58pWiERt2wmXqdJEJ9Vs3x0ipfO8rncfnUF5OtP1pk0biHuSHi2PWtFd25gmvVlGA8tydOn/eUGsB0Sw8vtTe7/TD+jbz0afS9cqRKAwatVEV7dEdxpYREeyXLb83sXAvfTqnv+C8OyEieWKopbL+3oALMg/4t5QebB90jOaPavFbWyBPpSwDjdI2eMZP82ZQr6Micx3aTKvTCp89Tz5ZqfyUqH6E9ybaneATFMM4gno174+fz1IjJ8G0k/p55/OM+lNFDspfH2qBdnmdZU4IPqd0IcicG5Z1fDeRvhLi6XAto2WSiRoC8wYrvOCkdZLa+DOQErQVph5wIDAQAB",
    requestBody: JSONObject
): String {
    val cipherResult = CipherHelper.encrypt(
        algorithm = CipherAlgorithm.RSA,
        encryptionKey = Base64.decode(encryptionKey, Base64.DEFAULT),
        textToEncrypt = requestBody.toString()
    )

    if (cipherResult.status == ResultStatus.FAILURE) {
        throw CryptoException("Cryptography failed")
    }

    return cipherResult.value ?: throw CryptoException("Encryption failed")
}

/**
 * Turns each integration into a {"type", "version"} object in list order; an empty list gives an
 * empty array.
 */
internal fun getDeferredComponentJsonArray(integrations: List<IntegrationMeta>): JSONArray {
    val integrationArray = JSONArray()
    for (integration in integrations) {
        integrationArray.put(integration.integrationsToJson())
    }
    return integrationArray
}

private fun IntegrationMeta.integrationsToJson(): JSONObject {
    val integrationJson = JSONObject()
    integrationJson.put("type", type).put("version", version)
    return integrationJson
}

/**
 * The keys match those buildRequest looks up, so this map can be passed straight to buildRequest
 * or buildRequestWithOptions.
 */
internal fun getInterceptorRequestHandlers(
    context: Context,
    sdkInstance: SdkInstance
) = mapOf<String, InterceptorRequestHandler>(
    AUTHORIZATION_HANDLER_KEY to AnalyticsController.getAuthorizationHandler(context, sdkInstance),
    AUTHORITY_HANDLER_KEY to AnalyticsController.getAuthorityHandler(context, sdkInstance)
)

/**
 * Receives sdkInstance.config. It holds one DefaultHeadersInterceptor when encryption is enabled
 * and is empty otherwise.
 */
private fun createNetworkInterceptors(databaseManager: DatabaseManager) = arrayListOf<RequestInterceptor>().apply {
    if (databaseManager.networkRequestConfig.networkDataSecurityConfig.isEncryptionEnabled) {
        add(DefaultHeadersInterceptor())
    }
}

/**
 * Interceptors are added in a fixed order: authorization, encryption, authorization retry, then
 * response. With auth and encryption both on, the list has four entries. With neither, it holds
 * only the ResponseInterceptor, which is added in every case.
 */
private fun createRequestInterceptors(
    sdkInstance: SdkInstance,
    authorizationRequestHandler: AuthorizationRequestHandler,
    authoritiesRequestHandler: AuthorityHandler,
    isAuthRequired: Boolean
) = arrayListOf<RequestInterceptor>().apply {
    if (isAuthRequired) {
        add(
            AuthorizationInterceptor(
                requestHandler = authorizationRequestHandler
            )
        )
    }

    if (sdkInstance.config.networkRequestConfig.networkDataSecurityConfig.isEncryptionEnabled) {
        add(EncryptionInterceptor())
    }

    if (isAuthRequired) {
        add(
            AuthorizationRetryInterceptor(
                authorizationRequestHandler = authorizationRequestHandler
            )
        )
    }

    add(ResponseInterceptor())
}

/**
 * Puts the same keys as getQueryParams, with the same conditional entries, into a CardsController.
 * Here moe_push_ser goes into the initial chain rather than after the user-data branch.
 */
internal fun getQueryParamsMap(context: Context, sdkInstance: SdkInstance): CardsController {
    val storageController = AnalyticsController.getStorageController(context, sdkInstance)
    val currentTime = getCurrentTimeMillis()
    val deviceInfo = DeviceHelper.getDeviceInfo(context)

    val queryParams = CardsController()
        .put("os", deviceInfo.platformType)
        .put("app_id", sdkInstance.config.appId)
        .put("sdk_ver", sdkVersionCode.toString())
        .put("unique_id", storageController.uniqueId)
        .put("device_ts", currentTime.toString())
        .put("device_tz_offset", getTimeZoneOffset().toString())
        .put("app_ver", AppMetaProvider.getAppMeta(context).versionCode.toString())
        .put("moe_push_ser", storageController.pushSerial)

    if (deviceInfo.osType != null) {
        queryParams.put("moe_os_type", deviceInfo.osType)
    }

    if (storageController.userDataSettings.isEnabled.not()) {
        queryParams.put("app_version_name", AppMetaProvider.getAppMeta(context).versionName)

        if (storageController.advertisingSettings.isEnabled) {
            val gaid = storageController.advertisingId.ifBlank {
                AdvertisingIdHelper.getAdvertisingIdInfo(context)?.advertisingId
            }
            if (!gaid.isNullOrBlank()) {
                queryParams.put("moe_gaid", gaid)
            }
        }
    }

    if (sdkInstance.config.projectConfig.projectId.isNotBlank()) {
        queryParams.put("project_code", sdkInstance.config.projectConfig.projectId)
    }

    return queryParams
}

/**
 * encodedAuthority sets the getDataCenterUrl result as the host part exactly as given, with no
 * further encoding.
 */
internal fun createBaseUriBuilder(sdkInstance: SdkInstance): Uri.Builder = Uri.Builder()
    .scheme("https")
    .encodedAuthority(
        getDataCenterUrl(
            dataCenter = sdkInstance.config.dataCenter,
            FeatureChecker.isDebugBuild(),
            dataCenterConfig = sdkInstance.config.dataCenterConfig
        )
    )

/**
 * buildUpon keeps scheme, path, query and fragment, so only the host part changes.
 */
internal fun replaceAuthority(uri: Uri, updatedAuthority: String): Uri {
    val uriBuilder = uri.buildUpon()
    return uriBuilder.encodedAuthority(updatedAuthority).build()
}

/**
 * Shared by getInterceptorRequestHandlers and buildRequest; the two must stay equal or the lookup
 * in buildRequest fails its require.
 */
const val AUTHORIZATION_HANDLER_KEY = "AuthorizationInterceptorRequestHandler"
const val AUTHORITY_HANDLER_KEY = "AuthorityInterceptorRequestHandler"
}
