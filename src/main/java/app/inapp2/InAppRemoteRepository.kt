package app.inapp2

import app.device.NetworkRequestUtils
import app.sdk.ApiTask
import app.sdk.SdkInstance
import campaign2.AppStateRequest
import campaign2.CampaignRequest
import campaign2.EventRequest
import campaign2.MultiCampaignRequest
import campaign2.StatRequest
import core.device.AnalyticsController

/**
 * The in-app module's server calls: each one through the API manager, its answer read by the
 * parser.
 */
internal class InAppRemoteRepository(sdkInstance: SdkInstance) : InAppRequestHandler {

    private val apiManager = ApiManager(
        sdkInstance,
        NetworkRequestUtils.getInterceptorRequestHandlers(AnalyticsController.applicationContext, sdkInstance)
    )

    private val parser = CampaignParser(sdkInstance)

    /**
     * The meta sync: the campaigns this device and user may see.
     */
    override fun sendEventRequest(request: AppStateRequest): ApiTask =
        parser.parseSyncResponse(apiManager.fetchCampaignMeta(request))

    override fun fetchCampaigns(request: CampaignRequest): ApiTask =
        parser.parseCampaignResponse(apiManager.fetchCampaignPayload(request))

    /**
     * The payloads of several campaigns at once.
     */
    override fun sendStatsRequest(request: MultiCampaignRequest): ApiTask =
        parser.parseCampaignsResponse(apiManager.fetchCampaignsPayload(request))

    override fun sendSyncRequest(request: StatRequest): ApiTask =
        parser.parseUploadResponse(apiManager.uploadStats(request))

    override fun sendUserRequest(request: EventRequest): ApiTask =
        parser.parseUploadResponse(apiManager.uploadNortaVanEvents(request))

    /**
     * The payload of the campaign under test.
     */
    override fun fetchTemplates(request: CampaignRequest): ApiTask =
        parser.parseCampaignPayloadResponse(apiManager.fetchTestCampaign(request))
}
