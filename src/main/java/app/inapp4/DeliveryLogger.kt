package app.inapp4

import android.content.Context
import app.sdk.SdkInstance
import campaigns.Campaign
import app.model.CampaignPayload
import org.json.JSONObject
import types.TriggerReason

/**
 * Counts, per campaign, how far each one got on its way to the screen (evaluated, failed and why,
 * skipped, shown, clicked) until the counts are stored for upload.
 */
internal class DeliveryLogger(private val sdkInstance: SdkInstance) {

    private val tag = "InApp_9.4.0_DeliveryLogger"

    private val stats = mutableMapOf<String, MutableMap<String, Int>>()

    fun logStage(campaignId: String, stage: String) = synchronized(stats) {
        val stages = stats.getOrPut(campaignId) { mutableMapOf() }
        stages[stage] = (stages[stage] ?: 0) + 1
    }

    fun trackCampaignsForEvaluation(campaigns: List<Campaign>) =
        campaigns.forEach { logStage(it.meta.campaignId, "EVALUATED") }

    fun trackEvaluationFailure(campaign: Campaign, reason: TriggerReason) =
        logStage(campaign.meta.campaignId, reason.name)

    fun trackEvaluationFailure(payload: CampaignPayload, reason: TriggerReason) =
        logStage(payload.campaignId, reason.name)

    /**
     * A lower priority campaign left out because [campaignIds] could show.
     */
    fun trackSkippedCampaign(
        campaign: Campaign,
        reason: String,
        time: String,
        campaignIds: List<String>,
        formattedCampaignIds: List<String>
    ) {
        sdkInstance.logger.log { "$tag trackSkippedCampaign() : ${campaign.meta.campaignId} at $time for $formattedCampaignIds" }
        logStage(campaign.meta.campaignId, reason)
    }

    fun handleTriggerFailure(eligibleCampaigns: List<Campaign>, triggerFailureReason: TriggerReason) =
        eligibleCampaigns.forEach { trackEvaluationFailure(it, triggerFailureReason) }

    /**
     * Moves the counts to storage, where the next data sync uploads them.
     */
    fun writeStatsToStorage(context: Context) {
        val pending = synchronized(stats) {
            if (stats.isEmpty()) return
            JSONObject(stats.mapValues { JSONObject(it.value as Map<*, *>) }).also { stats.clear() }
        }
        InAppSdkRegistry.getMetaStorage(context, sdkInstance).storeStats(pending)
    }
}
