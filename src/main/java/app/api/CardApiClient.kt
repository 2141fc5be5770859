/*
 * Sends card requests to the SDK server as POSTs and wraps the outcome in an ApiTask. Each of the
 * three fetch methods picks a path and passes its request's base data and JSON body to post. post
 * builds the URL and the request, runs it through ResponseProcessor and parses a successful body
 * as JSON.
 */
package app.api

import app.device.NetworkRequestUtils
import app.request.CardCategoriesRequest
import app.request.CardUserRequest
import app.request.CardsRequest
import app.sdk.ApiTask
import app.sdk.Failure
import app.sdk.SdkInstance
import app.sdk.Success
import interceptor.InterceptorRequestHandler
import network.BaseRequest2
import network.HttpMethod
import network.NetworkSuccess
import network.ResponseProcessor
import org.json.JSONObject

/**
 * Calls the SDK server's card paths. A success carries the response JSON; any failure gives Failure.
 */
internal class CardApiClient(
    private val sdkInstance: SdkInstance,
    private val interceptorRequestHandlers: Map<String, InterceptorRequestHandler>
) : CardApi {

    /**
     * Prefix of this class's log messages.
     */
    private val tag = "CardsCore_3.1.3_CardApiClient"

    override fun fetchCardsRequest(request: CardsRequest): ApiTask =
        post(CardPaths.CARDS_GET_PATH, request.baseRequest, request.body)

    override fun fetchCardCategories(request: CardCategoriesRequest): ApiTask =
        post(CardPaths.CARDS_USER_DELETE_PATH, request.baseRequest, request.body)

    override fun fetchSyncIntervals(request: CardUserRequest): ApiTask =
        post(CardPaths.CARDS_USER_PATH, request.baseRequest, request.body)

    private fun post(path: String, baseRequest: BaseRequest2, body: JSONObject): ApiTask =
        try {
            // The base URL gets the path, then the device's unique id, the SDK version and the
            // platform type as query parameters.
            val uri = NetworkRequestUtils.createBaseUriBuilder(sdkInstance)
                .appendEncodedPath(path)
                .appendQueryParameter("unique_id", baseRequest.uniqueId)
                .appendQueryParameter("sdk_ver", baseRequest.sdkVersion.toString())
                .appendQueryParameter("os", baseRequest.platformInfo.platformType)
                .build()
            // The request carries the base request's network encryption key and the interceptor
            // handlers given to the constructor.
            val request = NetworkRequestUtils.buildRequestWithOptions(
                uri, HttpMethod.POST, sdkInstance, baseRequest.networkDataEncryptionKey, interceptorRequestHandlers
            ).body(body).build()
            // Any non-success response gives Failure; a success body that is not valid JSON throws
            // and is caught below.
            when (val response = ResponseProcessor(request, sdkInstance).execute()) {
                is NetworkSuccess -> Success(JSONObject(response.body))
                else -> Failure<JSONObject>()
            }
        } catch (t: Throwable) {
            // Each Throwable, from building the URL to parsing the body, is logged with the path
            // and turned into Failure, so callers get a result instead of a throw.
            sdkInstance.logger.log(1, t) { "$tag post() : $path" }
            Failure<JSONObject>()
        }
}
