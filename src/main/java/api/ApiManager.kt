/*
 * Builds and sends the SDK's HTTP requests, one public method per endpoint, each returning a
 * NetworkResponse. Most methods start from createBaseUriBuilder and append an endpoint path. They
 * pass the URI to buildRequestWithOptions with the request's encryption key and the shared
 * interceptorRequestHandlers map, add a JSON body, and hand the built request to
 * ResponseProcessor.execute(). authenticate, verifyToken and fetchAuthorities2 instead build with
 * a bare RequestBuilder and attach their own interceptors. Every public method catches any
 * Throwable, logs it under tag and returns NetworkFailure(-100, ""), so callers see failures as a
 * response value and never as an exception.
 */
package api

import android.net.Uri
import app.core.sdkJson
import app.device.NetworkRequestUtils.buildRequestWithOptions
import app.device.NetworkRequestUtils.createBaseUriBuilder
import app.device.defaultJson
import app.registration.RegisterUserRequest
import app.registration.UnRegisterUserPayload
import app.registration.UnRegisterUserRequest
import app.sdk.SdkInstance
import config.PayloadRequest as ConfigApiRequest
import config.ConfigPayload
import kotlinx.serialization.json.JsonObject
import network.AuthorityHandler
import network.HttpMethod
import network.NetworkFailure
import network.NetworkResponse
import network.RequestBuilder
import network.ResponseProcessor
import network.auth.AuthRequest
import network.data.EnrolRequest
import network.data.RegisterUserPayload
import network.data.ReportAddPayload
import network.data.VerifyRequest
import interceptor.ErrorInterceptor
import interceptor.InterceptorRequestHandler
import interceptor.VersionInterceptor
import network.AuthorityRequest
import network.DeleteUserPayload
import network.PayloadRequest
import logger.LogPayloadRequest
import logger.LogRequestPayload

/**
 * Makes the network calls to the SDK endpoints.
 *
 * @param sdkInstance is [SdkInstance] of the sdk
 * @see SdkInstance
 */

internal class ApiManager(
    private val sdkInstance: SdkInstance,
    private val interceptorRequestHandlers: Map<String, InterceptorRequestHandler>
) {

    /**
     * Prefix for every log message this class writes, including the strings built by the private
     * message helpers at the end.
     */
    private val tag = "Core_ApiManager"

    /**
     * Sends the SDK logs to the server.
     *
     * @param logRequest is the log request from the repository
     * @return An instance of [NetworkResponse][NetworkResponse]
     */
    fun sendLog(logRequest: LogPayloadRequest): NetworkResponse {
        // The appId becomes the last path segment and is inserted as is by appendEncodedPath, so
        // for appId "x1" the path ends in v1/sdk_logging/android/x1.
        return try {
            val uri = createBaseUriBuilder(sdkInstance = sdkInstance)
                .appendEncodedPath("v1/sdk_logging/android")
                .appendEncodedPath(logRequest.appId)
                .build()

            // Auth is required, and this is the only request in the class whose builder gets
            // disableLogging(). The payload is encoded with defaultJson and cast to JsonObject; if
            // it does not encode to a JSON object, the cast throws and the catch below handles it.
            val networkRequest = buildRequestWithOptions(
                uri = uri,
                httpMethod = HttpMethod.POST,
                cipher = logRequest.networkDataEncryptionKey,
                sdkInstance = sdkInstance,
                interceptorRequestHandlers = interceptorRequestHandlers,
                isAuthRequired = true
            ).disableLogging().addBody(defaultJson.encodeToJsonElement(LogRequestPayload.serializer(), logRequest.payload) as JsonObject).build()

            // The explicit return leaves from inside the try; the result is the same as letting
            // the try expression yield it, as the other methods do.
            return ResponseProcessor(networkRequest, sdkInstance).execute()
        } catch (e: Throwable) {
            // Catching Throwable also covers Errors and the JsonObject cast failure. The message
            // is passed as a lambda, so the string is built only if the logger calls it.
            sdkInstance.logger.logWithDefaults(priority = 1, throwable = e, message = { "$tag sendLog() : " })
            // -100 with an empty body is the failure value returned by every public method here,
            // so ApiRepository receives it instead of an exception.
            NetworkFailure(-100, "")
        }
    }

    /**
     * Sends the device add request.
     *
     * @param request device add request
     * @return An instance of [NetworkResponse]
     */
    fun deviceAdd2(request: EnrolRequest): NetworkResponse {
        return try {
            // Unlike the other methods, appId goes through appendPath, which percent-encodes it:
            // an appId of "a/b" becomes the single segment a%2Fb instead of two segments.
            val uri =
                createBaseUriBuilder(sdkInstance = sdkInstance).appendEncodedPath("v2/sdk/device")
                    .appendPath(request.appId).build()
            // Auth is required, and the request id is sent as a header alongside a
            // RegisterUserPayload body encoded with defaultJson.
            val networkRequest = buildRequestWithOptions(
                uri = uri, httpMethod = HttpMethod.POST, cipher = request.networkDataEncryptionKey, sdkInstance = sdkInstance, interceptorRequestHandlers = interceptorRequestHandlers, isAuthRequired = true).addBody(defaultJson.encodeToJsonElement(RegisterUserPayload.serializer(), request.payload) as JsonObject).addHeader(key = "MOE-REQUEST-ID", value = request.requestId).build()
            ResponseProcessor(networkRequest, sdkInstance).execute()
        } catch (e: Throwable) {
            sdkInstance.logger.logWithDefaults(priority = 1, throwable = e, message = { deviceAddMessage() })
            NetworkFailure(-100, "")
        }
    }

    /**
     * Sends the register user request.
     *
     * @param request register user request
     * @return An instance of [NetworkResponse]
     */
    fun registerUser2(request: RegisterUserRequest): NetworkResponse {
        return try {
            val uri =
                createBaseUriBuilder(sdkInstance = sdkInstance).appendEncodedPath("v2/device/enrol")
                    .appendEncodedPath(request.appId).build()
            // No isAuthRequired argument is passed, so the builder's own default applies. The
            // JWToken header and the request-id header are both set before the body is added.
            val networkRequest = buildRequestWithOptions(
                uri = uri, httpMethod = HttpMethod.POST, cipher = request.networkDataEncryptionKey, sdkInstance = sdkInstance, interceptorRequestHandlers = interceptorRequestHandlers).addHeader(key = "JWToken", value = request.jwtToken).addHeader(key = "MOE-REQUEST-ID", value = request.requestId).addBody(defaultJson.encodeToJsonElement(RegisterUserPayload.serializer(), request.payload) as JsonObject).build()
            ResponseProcessor(networkRequest, sdkInstance).execute()
        } catch (e: Throwable) {
            sdkInstance.logger.logWithDefaults(priority = 1, throwable = e, message = { registerUserMessage() })
            NetworkFailure(-100, "")
        }
    }

    /**
     * Sends the report add request.
     *
     */
    fun reportAdd2(reportAddRequest: VerifyRequest): NetworkResponse {
        return try {
            val uriBuilder = createBaseUriBuilder(sdkInstance = sdkInstance)
            // Integration requests go to a fixed path with no appId segment; all others go to
            // v2/sdk/report/<appId>.
            if (reportAddRequest.isIntegrationRequest) {
                uriBuilder.appendEncodedPath("integration/send_report_add_call")
            } else {
                uriBuilder.appendEncodedPath("v2/sdk/report")
                    .appendEncodedPath(reportAddRequest.appId)
            }
            val uri = uriBuilder.build()

            // Whether auth is required comes from the request's own config, and its request meta
            // and network options are copied onto the builder. The body is encoded with sdkJson,
            // not with the defaultJson used by the other methods in this class.
            val request =
                buildRequestWithOptions(
                    uri = uri, httpMethod = HttpMethod.POST,
                    cipher = reportAddRequest.networkDataEncryptionKey, sdkInstance = sdkInstance,
                    interceptorRequestHandlers = interceptorRequestHandlers,
                    isAuthRequired = reportAddRequest.requestConfig.isAuthRequired
                ).addRequestMeta(reportAddRequest.requestMeta).addBody(
                        sdkJson.encodeToJsonElement(
                            ReportAddPayload.serializer(),
                            reportAddRequest.payload
                        ) as JsonObject
                    ).setNetworkOptions(
                        reportAddRequest.networkOptions
                    ).build()
            ResponseProcessor(request, sdkInstance).execute()
        } catch (e: Throwable) {
            sdkInstance.logger.logWithDefaults(priority = 1, throwable = e, message = { reportAddMessage() })
            NetworkFailure(-100, "")
        }
    }

    /**
     * Fetches the SDK config.
     *
     */
    fun configApi2(request: ConfigApiRequest): NetworkResponse {
        return try {
            // appendEncodedPath adds no second slash after the trailing one, so the path ends in
            // v3/sdkconfig/android/<appId>.
            val uri = createBaseUriBuilder(sdkInstance = sdkInstance)
                .appendEncodedPath("v3/sdkconfig/android/")
                .appendEncodedPath(request.appId)
                .build()
            // The config fetch is a POST with only a ConfigPayload body and no extra headers.
            val networkRequest = buildRequestWithOptions(uri = uri, httpMethod = HttpMethod.POST, cipher = request.networkDataEncryptionKey, sdkInstance = sdkInstance, interceptorRequestHandlers = interceptorRequestHandlers).addBody(defaultJson.encodeToJsonElement(ConfigPayload.serializer(), request.payload) as JsonObject).build()
            ResponseProcessor(networkRequest, sdkInstance).execute()
        } catch (e: Throwable) {
            sdkInstance.logger.logWithDefaults(priority = 1, throwable = e, message = { configApiMessage() })
            NetworkFailure(-100, "")
        }
    }

    /**
     * Deletes the user.
     *
     */
    fun deleteUser2(request: PayloadRequest): NetworkResponse {
        return try {
            // The path carries no appId segment; apart from the request-id header, all request
            // data goes in the DeleteUserPayload body.
            val uri = createBaseUriBuilder(sdkInstance = sdkInstance)
                .appendEncodedPath("v1/sdk/customer/delete")
                .build()

            val networkRequest = buildRequestWithOptions(
                uri = uri,
                httpMethod = HttpMethod.POST,
                cipher = request.networkDataEncryptionKey,
                sdkInstance = sdkInstance,
                interceptorRequestHandlers = interceptorRequestHandlers
            ).addHeader("MOE-REQUEST-ID", value = request.requestId)
                .addBody(
                        defaultJson.encodeToJsonElement(
                            DeleteUserPayload.serializer(),
                            request.payload
                        ) as JsonObject
                    ).build()
            ResponseProcessor(networkRequest, sdkInstance).execute()
        } catch (e: Throwable) {
            sdkInstance.logger.logWithDefaults(priority = 1, throwable = e, message = { deleteUserMessage() })
            NetworkFailure(-100, "")
        }
    }

    /**
     * Authenticates the device.
     *
     */
    fun authenticate(payload: AuthRequest): NetworkResponse {
        return try {
            // This request uses the shared base URI but not buildRequestWithOptions, so no
            // encryption key and no interceptor handlers from the map are applied to it.
            val uri = createBaseUriBuilder(sdkInstance = sdkInstance)
                .appendEncodedPath("gatekeepersdk/v1/authenticate")
                .build()
            // Fails when no authority handler is registered
            val authorityHandler = interceptorRequestHandlers["AuthorityInterceptorRequestHandler"] as AuthorityHandler

            // If the handler entry is missing, the cast above throws and the catch turns it into
            // NetworkFailure(-100, ""). The request carries the AuthRequest body, a fixed
            // auth-version header of v1, and only VersionInterceptor followed by ErrorInterceptor.
            val networkRequest = RequestBuilder(uri = uri, httpMethod = HttpMethod.POST)
                .addBody(defaultJson.encodeToJsonElement(AuthRequest.serializer(), payload) as JsonObject)
                .addHeader(key = "MOENGAGE-AUTH-VERSION", value = "v1")
                .addInterceptor(VersionInterceptor())
                .addInterceptor(ErrorInterceptor()).build()

            ResponseProcessor(networkRequest, sdkInstance).execute()
        } catch (e: Throwable) {
            sdkInstance.logger.logWithDefaults(priority = 1, throwable = e, message = { authenticateMessage() })
            NetworkFailure(-100, "")
        }
    }

    /**
     * Verifies the given token.
     */
    fun verifyToken(token: String): NetworkResponse {
        return try {
            val uri = createBaseUriBuilder(sdkInstance)
                .appendEncodedPath("gatekeepersdk/v1/verify")
                .build()
            // Fails when no authority handler is registered
            val authorityHandler = interceptorRequestHandlers["AuthorityInterceptorRequestHandler"] as AuthorityHandler

            // This is a GET with no body, and the token is sent as a Bearer credential: token
            // "abc" yields the header Authorization: Bearer abc.
            val networkRequest = RequestBuilder(uri = uri, httpMethod = HttpMethod.GET)
                .addHeader(key = "Authorization", value = "Bearer $token")
                .addHeader(key = "MOENGAGE-AUTH-VERSION", value = "v1")
                .addInterceptor(VersionInterceptor()).addInterceptor(ErrorInterceptor()).build()

            ResponseProcessor(networkRequest, sdkInstance).execute()
        } catch (e: Throwable) {
            sdkInstance.logger.logWithDefaults(priority = 1, throwable = e, message = { verifyTokenMessage() })
            NetworkFailure(-100, "")
        }
    }

    /**
     * Sends the unregister user request.
     *
     */
    fun unregisterUser2(request: UnRegisterUserRequest): NetworkResponse {
        return try {
            // The path is v2/device/derol/<appId>, with appId appended unencoded as in
            // registerUser2.
            val uri = createBaseUriBuilder(sdkInstance = sdkInstance)
                .appendEncodedPath("v2/device/derol")
                .appendEncodedPath(request.appId)
                .build()

            // The JWToken and request-id headers are set the same way as in registerUser2, and the
            // body is an UnRegisterUserPayload encoded with defaultJson.
            val networkRequest = buildRequestWithOptions(
                uri = uri,
                httpMethod = HttpMethod.POST,
                cipher = request.networkDataEncryptionKey,
                sdkInstance = sdkInstance,
                interceptorRequestHandlers = interceptorRequestHandlers
            ).addHeader(key = "JWToken", value = request.jwtToken).addHeader(key = "MOE-REQUEST-ID", value = request.requestId).addBody(
                    defaultJson.encodeToJsonElement(
                        UnRegisterUserPayload.serializer(),
                        request.payload
                    ) as JsonObject
                ).build()

            ResponseProcessor(networkRequest, sdkInstance).execute()
        } catch (e: Throwable) {
            sdkInstance.logger.logWithDefaults(priority = 1, throwable = e, message = { unregisterUserMessage() })
            NetworkFailure(-100, "")
        }
    }

    /**
     * Fetches the authorities.
     *
     */
    fun fetchAuthorities2(authorityRequest: AuthorityRequest): NetworkResponse {
        return try {
            // The URI starts from a fixed https host rather than createBaseUriBuilder, so this
            // call does not use the base URI that the other methods share.
            val uri = Uri.Builder().scheme("https").encodedAuthority(
                "authority-api.example"
            )
                .appendEncodedPath("v1/authority")
                .build()
            // Only ErrorInterceptor is attached, and the whole AuthorityRequest, rather than a
            // nested payload field, is serialized as the body.
            val networkRequest = RequestBuilder(uri = uri, HttpMethod.POST)
                .addBody(defaultJson.encodeToJsonElement(AuthorityRequest.serializer(), authorityRequest) as JsonObject)
                .addInterceptor(ErrorInterceptor())
                .build()

            ResponseProcessor(networkRequest, sdkInstance).execute()
        } catch (e: Throwable) {
            sdkInstance.logger.logWithDefaults(priority = 1, throwable = e, message = { fetchAuthoritiesMessage() })
            NetworkFailure(-100, "")
        }
    }

    /**
     * Each helper builds the log prefix for one public method's failure and is called only from
     * within that method's logging lambda.
     */
    private fun unregisterUserMessage(): String {
        return "$tag unregisterUser() : "
    }

    private fun deviceAddMessage(): String {
        return "$tag deviceAdd() : "
    }

    private fun verifyTokenMessage(): String {
        return "$tag verifyToken() : "
    }

    private fun authenticateMessage(): String {
        return "$tag authorizeDevice() : "
    }

    private fun fetchAuthoritiesMessage(): String {
        return "$tag fetchAuthorities(): "
    }

    private fun registerUserMessage(): String {
        return "$tag registerUser() : "
    }

    private fun configApiMessage(): String {
        return "$tag configApi() : "
    }

    private fun reportAddMessage(): String {
        return "$tag reportAdd() : "
    }

    private fun deleteUserMessage(): String {
        return "$tag deleteUser() : "
    }
}
