/*
 * Builds and sends the in-app campaign HTTP calls: fetching campaign meta, one or several campaign
 * payloads and a test campaign, and uploading stats and test events. Each public method follows
 * the same path. It starts from the base URI that NetworkRequestUtils makes for the sdkInstance,
 * appends v3/campaigns/inapp/ plus an endpoint and query parameters, and turns the request model
 * into JSON with ImageCarouselBuilder. It then builds a POST with the request's encryption key and
 * the shared interceptor handlers, and executes it through ResponseProcessor. Any Throwable along
 * the way is logged and turned into NetworkFailure(-100, ""), so callers get a NetworkResponse
 * back instead of an exception.
 */
package app.inapp2

import android.net.Uri
import app.device.NetworkRequestUtils
import app.sdk.DeviceType
import app.sdk.SdkInstance
import campaign2.AppStateRequest
import campaign2.CampaignRequest
import campaign2.EventRequest
import campaign2.MultiCampaignRequest
import campaign2.StatRequest
import network.BaseRequest2
import interceptor.InterceptorRequestHandler
import network.HttpMethod
import network.ResponseProcessor as NetworkCall
import network.NetworkFailure
import network.NetworkResponse
import org.json.JSONObject
import session.UserSessionChecker

/**
 * Holds no mutable state; the same interceptorRequestHandlers map is handed to every request this
 * class builds.
 */
internal class ApiManager(
    private val sdkInstance: SdkInstance,
    private val interceptorRequestHandlers: Map<String, InterceptorRequestHandler>,
) {

    /**
     * Prefix put in front of every log message written by this class.
     */
    private val tag = "InApp_9.4.0_ApiManager"

    /**
     * API to fetch campaign meta from the server
     *
     * @param requestMeta campaign request meta object
     *
     * @return [NetworkResponse] of the request, failure if the request could not be made
     */
    fun fetchCampaignMeta(requestMeta: AppStateRequest): NetworkResponse {
        // The whole build-and-send sequence sits in one try, so a failure in URI building, JSON
        // conversion or execution ends in the same catch.
        return try {
            // The two encoded-path calls give .../v3/campaigns/inapp/live; appendEncodedPath adds
            // its text without escaping, so the slashes in the first literal become separate path
            // segments.
            val uriBuilder = NetworkRequestUtils.createBaseUriBuilder(sdkInstance)
                .appendEncodedPath("v3/campaigns/inapp/")
                .appendEncodedPath("live")
                .appendQueryParameter("unique_id", requestMeta.uniqueId)
                .appendQueryParameter(
                    "sdk_ver",
                    requestMeta.sdkVersion.toString()
                )
                .appendQueryParameter(
                    "os",
                    requestMeta.platformInfo.platformType
                )
                .appendQueryParameter(
                    "inapp_ver",
                    requestMeta.sdkVersion2
                )
                .appendQueryParameter(
                    "push_opt_in_status",
                    requestMeta.inSession.toString()
                )

            // Device type and OS type are optional parameters added after the fixed ones;
            // appendDeviceType and appendOsType decide when each is skipped.
            appendDeviceType(uriBuilder, requestMeta.deviceType)
            appendOsType(uriBuilder, requestMeta)

            // The body goes from JSONObject to String here and is parsed back into a JSONObject by
            // the body() call below.
            val body = ImageCarouselBuilder().appStateToJson(requestMeta).toString()

            val request = NetworkRequestUtils.buildRequestWithOptions(
                uriBuilder.build(),
                HttpMethod.POST,
                sdkInstance,
                requestMeta.networkDataEncryptionKey,
                interceptorRequestHandlers
            ).body(JSONObject(body)).build()
            // Returns whatever NetworkResponse ResponseProcessor.execute() produces; only thrown
            // exceptions are turned into failures here.
            NetworkCall(request, sdkInstance).execute()
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag fetchCampaignMeta() : " }
            // Code -100 with an empty body marks a request that threw instead of returning a
            // response; CampaignParser reports -100 as a missing internet connection.
            NetworkFailure(-100, "")
        }
    }

    fun fetchCampaignPayload(campaignRequest: CampaignRequest): NetworkResponse {
        return try {
            // The campaign id is appended as an already-encoded segment, giving
            // .../inapp/live/<campaignId> with the id used unescaped. Unlike fetchCampaignMeta,
            // inapp_ver here is a fixed literal rather than a field of the request.
            val uriBuilder = NetworkRequestUtils.createBaseUriBuilder(sdkInstance)
                .appendEncodedPath("v3/campaigns/inapp/")
                .appendEncodedPath("live")
                .appendEncodedPath(campaignRequest.campaignId)
                .appendQueryParameter(
                    "unique_id",
                    campaignRequest.uniqueId
                )
                .appendQueryParameter(
                    "sdk_ver",
                    campaignRequest.sdkVersion.toString()
                )
                .appendQueryParameter(
                    "os",
                    campaignRequest.platformInfo.platformType
                )
                .appendQueryParameter(
                    "inapp_ver",
                    "9.4.0"
                )

            appendDeviceType(uriBuilder, campaignRequest.deviceType)
            appendOsType(uriBuilder, campaignRequest)

            // Same request shape as fetchCampaignMeta; only the path, the fixed inapp_ver and the
            // campaignToJson body differ.
            val body = ImageCarouselBuilder().campaignToJson(campaignRequest).toString()

            val request = NetworkRequestUtils.buildRequestWithOptions(
                uriBuilder.build(),
                HttpMethod.POST,
                sdkInstance,
                campaignRequest.networkDataEncryptionKey,
                interceptorRequestHandlers
            ).body(JSONObject(body)).build()
            NetworkCall(request, sdkInstance).execute()
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag fetchCampaignPayload() : " }
            NetworkFailure(-100, "")
        }
    }

    fun fetchCampaignsPayload(request: MultiCampaignRequest): NetworkResponse {
        return try {
            // Targets .../inapp/live/templates, with the body from campaignsToJson describing all
            // requested campaigns in one POST.
            val uriBuilder = NetworkRequestUtils.createBaseUriBuilder(sdkInstance)
                .appendEncodedPath("v3/campaigns/inapp/")
                .appendEncodedPath("live")
                .appendEncodedPath("templates")
                .appendQueryParameter(
                    "unique_id",
                    request.uniqueId
                )
                .appendQueryParameter(
                    "sdk_ver",
                    request.sdkVersion.toString()
                )
                .appendQueryParameter(
                    "os",
                    request.platformInfo.platformType
                )
                .appendQueryParameter(
                    "inapp_ver",
                    "9.4.0"
                )

            appendDeviceType(uriBuilder, request.deviceType)
            appendOsType(uriBuilder, request)

            val body = ImageCarouselBuilder().campaignsToJson(request).toString()

            val networkRequest = NetworkRequestUtils.buildRequestWithOptions(
                uriBuilder.build(),
                HttpMethod.POST,
                sdkInstance,
                request.networkDataEncryptionKey,
                interceptorRequestHandlers
            ).body(JSONObject(body)).build()
            NetworkCall(networkRequest, sdkInstance).execute()
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag fetchCampaignsPayload() : " }
            NetworkFailure(-100, "")
        }
    }

    fun fetchTestCampaign(campaignRequest: CampaignRequest): NetworkResponse {
        return try {
            // Test campaigns use the test segment instead of live, giving
            // .../inapp/test/<campaignId>. The parameters come in a different order from the live
            // calls, but the same four are sent.
            val uriBuilder = NetworkRequestUtils.createBaseUriBuilder(sdkInstance)
                .appendEncodedPath("v3/campaigns/inapp/")
                .appendEncodedPath("test")
                .appendEncodedPath(campaignRequest.campaignId)
                .appendQueryParameter(
                    "sdk_ver",
                    campaignRequest.sdkVersion.toString()
                )
                .appendQueryParameter(
                    "os",
                    campaignRequest.platformInfo.platformType
                )
                .appendQueryParameter(
                    "unique_id",
                    campaignRequest.uniqueId
                )
                .appendQueryParameter(
                    "inapp_ver",
                    "9.4.0"
                )

            appendDeviceType(uriBuilder, campaignRequest.deviceType)
            appendOsType(uriBuilder, campaignRequest)

            val body = ImageCarouselBuilder().testCampaignToJson(campaignRequest).toString()

            val request = NetworkRequestUtils.buildRequestWithOptions(
                uriBuilder.build(),
                HttpMethod.POST,
                sdkInstance,
                campaignRequest.networkDataEncryptionKey,
                interceptorRequestHandlers
            ).body(JSONObject(body))
            NetworkCall(request.build(), sdkInstance).execute()
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag fetchTestCampaign() : " }
            NetworkFailure(-100, "")
        }
    }

    fun uploadStats(request: StatRequest): NetworkResponse {
        return try {
            sdkInstance.logger.log { "$tag uploadStats() : ${request.stat.name}" }
            // stats of type 2 go to the v2 endpoint
            val endPoint = if (request.stat.type == 2) {
                "live/v2/stats"
            } else {
                "live/stats"
            }

            // With stat type 2 the path is .../inapp/live/v2/stats; any other type gives
            // .../inapp/live/stats.
            val uriBuilder = NetworkRequestUtils.createBaseUriBuilder(sdkInstance)
                .appendEncodedPath("v3/campaigns/inapp/")
                .appendEncodedPath(endPoint)
                .appendQueryParameter(
                    "sdk_ver",
                    request.sdkVersion.toString()
                )
                .appendQueryParameter("os", request.platformInfo.platformType)
                .appendQueryParameter(
                    "unique_id", request.uniqueId
                )
                .appendQueryParameter(
                    "inapp_ver", request.sdkVersion3
                )

            // Stats requests skip appendDeviceType, so no device_type parameter is sent, and
            // inapp_ver comes from request.sdkVersion3.
            appendOsType(uriBuilder, request)

            val body = ImageCarouselBuilder().statToJson(request).toString()

            // This call passes an extra true argument that the fetch calls leave out, and tags the
            // request with the stat's batchId in the MOE-INAPP-BATCH-ID header.
            val statRequest = NetworkRequestUtils.buildRequestWithOptions(
                uriBuilder.build(),
                HttpMethod.POST,
                sdkInstance,
                request.networkDataEncryptionKey,
                interceptorRequestHandlers,
                true
            ).body(JSONObject(body))
                .addHeader(
                    "MOE-INAPP-BATCH-ID", request.stat.batchId
                )
            NetworkCall(statRequest.build(), sdkInstance).execute()
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag uploadStats() : " }
            NetworkFailure(-100, "")
        }
    }

    fun uploadNortaVanEvents(request: EventRequest): NetworkResponse {
        return try {
            sdkInstance.logger.log { "$tag uploadNortaVanEvents(): Uploading Test InApp Events" }
            // Test events go to .../inapp/test/events with no query parameters at all: neither the
            // common four nor device or OS type.
            val uriBuilder = NetworkRequestUtils.createBaseUriBuilder(sdkInstance)
                .appendEncodedPath("v3/campaigns/inapp/")
                .appendEncodedPath("test/events")

            // eventToJson's result goes to body() directly, without the string round trip the
            // other methods use.
            val body = ImageCarouselBuilder().eventToJson(request)

            // Besides the shared handlers, this request gets the session interceptor from
            // UserSessionChecker, and its batch-id header carries request.requestId rather than a
            // stat batch id.
            val networkRequest = NetworkRequestUtils.buildRequestWithOptions(
                uriBuilder.build(),
                HttpMethod.POST,
                sdkInstance,
                request.networkDataEncryptionKey,
                interceptorRequestHandlers
            ).body(body)
                .addInterceptor(UserSessionChecker.sessionInterceptor())
                .addHeader(
                    "MOE-INAPP-BATCH-ID",
                    request.requestId
                )
            NetworkCall(networkRequest.build(), sdkInstance).execute()
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag uploadNortaVanEvents() : " }
            NetworkFailure(-100, "")
        }
    }

    /**
     * Adds device_type with the enum's toString() text for every device type except TV, for which
     * the URI is left untouched.
     */
    private fun appendDeviceType(
        uriBuilder: Uri.Builder,
        deviceType: DeviceType
    ) {
        if (deviceType == DeviceType.TV) return
        sdkInstance.logger.log { "$tag appendDeviceTypeIfRequired(): Appending Device Type - $deviceType to the request" }
        uriBuilder.appendQueryParameter(
            "device_type",
            deviceType.toString()
        )
    }

    private fun appendOsType(
        uriBuilder: Uri.Builder,
        baseRequest: BaseRequest2
    ) {
        // A null osType returns early, so moe_os_type is present only when the platform info
        // carries one.
        val osType = baseRequest.platformInfo.osType ?: return
        sdkInstance.logger.log { "$tag appendOSTypeIfRequired(): Appending OS Type - $osType to the request" }
        uriBuilder.appendQueryParameter(
            "moe_os_type",
            baseRequest.platformInfo.osType
        )
    }
}
