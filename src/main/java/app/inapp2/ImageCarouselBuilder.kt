/*
 * Builds the JSON request bodies for the in-app server calls, one method per request type, each
 * starting with query_params from the request's default parameters. org.json's put drops a key
 * whose value is null. So optional parts such as test data, contexts, campaign context or the
 * triggering event do not appear when the request lacks them.
 */
package app.inapp2

import campaign2.AppStateRequest
import campaign2.CampaignRequest
import campaign2.EventRequest
import campaign2.MultiCampaignRequest
import campaign2.StatRequest
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the JSON bodies of the in-app module's server calls.
 */
internal class ImageCarouselBuilder {

    /**
     * The test-data object is built only when a session is present.
     */
    fun appStateToJson(request: AppStateRequest): JSONObject = JSONObject()
        .put("query_params", request.defaultParams.build())
        .put("user_identifiers", request.currentUserIdentifiers)
        .put("device_attributes", request.inSessionAttributes)
        .put(EventKeys.TEST_DATA_KEY, request.sessionData?.let {
            JSONObject().put("campaign_id", it.campaignId).put("test_inapp_version", it.nortaVanVersion)
        })

    fun campaignToJson(request: CampaignRequest): JSONObject = JSONObject()
        .put("query_params", request.defaultParams.build())
        .put(EventKeys.SCREEN_NAME_KEY, request.secondaryId)
        .put(EventKeys.CONTEXTS_KEY, request.contexts?.let { JSONArray(it) })
        .put(EventKeys.CAMPAIGN_CONTEXT_KEY, request.config?.rawContext)
        .put("inapp_type", request.sessionInfo?.name)
        .put("user_attributes", request.userIdentifiers)
        .put(EventKeys.EVENT_KEY, request.extraData?.let {
            JSONObject().put(EventKeys.NAME_KEY, it.eventName)
                .put(EventKeys.ATTRIBUTES_KEY, it.attributes)
                .put(EventKeys.TIME_KEY, it.time)
        })

    /**
     * Each campaign becomes its id plus its raw campaign context, in request order.
     */
    fun campaignsToJson(request: MultiCampaignRequest): JSONObject = JSONObject()
        .put("query_params", request.defaultParams.build())
        .put(EventKeys.SCREEN_NAME_KEY, request.screenName)
        .put(EventKeys.CONTEXTS_KEY, JSONArray(request.contexts))
        .put("user_attributes", request.userIdentifiers)
        .put(EventKeys.CAMPAIGNS_KEY, JSONArray(request.campaigns.map {
            JSONObject().put(EventKeys.CAMPAIGN_ID_KEY, it.meta.campaignId)
                .put(EventKeys.CAMPAIGN_CONTEXT_KEY, it.meta.campaignContext?.rawContext)
        }))

    fun testCampaignToJson(request: CampaignRequest): JSONObject = JSONObject()
        .put("query_params", request.defaultParams.build())
        .put(EventKeys.CAMPAIGN_ID_KEY, request.campaignId)

    fun statToJson(request: StatRequest): JSONObject = JSONObject()
        .put("query_params", request.defaultParams.build())
        .put(EventKeys.STATS_KEY, request.stat.payload)

    /**
     * The payload is copied by reparsing its text, so adding query_params and meta leaves
     * request.payload unchanged and overwrites those keys if the payload already had them.
     */
    fun eventToJson(request: EventRequest): JSONObject = JSONObject(request.payload.toString())
        .put("query_params", request.defaultParams.build())
        .put("meta", request.meta)
}
