package app.inapp4

import android.content.Context
import app.async.Job
import app.device.TimeUtils
import app.sdk.SdkInstance
import campaigns.Campaign
import app.model.CampaignPayload
import listeners.SelfHandledListener
import nortavan.MetaState
import java.util.concurrent.ScheduledFuture

/**
 * Runs the in-app module's work for one SDK instance: building and showing views, delayed
 * campaigns, data upload and the test in-app session.
 */
internal class InAppController(private val sdkInstance: SdkInstance) {

    private val tag = "InApp_9.4.0_InAppController"

    private val viewHandler = ViewHandler(sdkInstance)

    /**
     * Campaigns scheduled for delayed display, by campaign id.
     */
    val scheduledCampaigns: MutableMap<String, ScheduledFuture<*>> = java.util.concurrent.ConcurrentHashMap()

    /**
     * Set while a test in-app session is being ended; its events wait meanwhile.
     */
    @Volatile
    private var isSessionTerminationInProgress = false

    fun P1(): ViewHandler = viewHandler

    /**
     * Shows the campaign after its display delay, or hands it to [listener] when self-handled.
     */
    fun W2(context: Context, campaign: Campaign, payload: CampaignPayload, listener: SelfHandledListener?) {
        val campaignId = campaign.meta.campaignId
        sdkInstance.logger.log { "$tag W2() : scheduling $campaignId in ${campaign.meta.displayControl.delay} s" }
        InAppSdkRegistry.getCampaignRepository(sdkInstance).getProcessingCampaigns().add(campaignId)
        scheduledCampaigns[campaignId] = DelayedTaskScheduler.schedule(campaign.meta.displayControl.delay) {
            scheduledCampaigns.remove(campaignId)
            InAppDisplayManager(context, sdkInstance).showDelayInApp(campaign, payload, listener)
        }
    }

    /**
     * Stores the delivery stats gathered while a nudge was picked.
     */
    fun L2(context: Context) {
        InAppSdkRegistry.getCampaignHandlerHelper(sdkInstance).writeStatsToStorage(context)
    }

    fun a2(): Boolean = isSessionTerminationInProgress

    /**
     * A test in-app session lasts [SESSION_DURATION_MILLIS] from its start.
     */
    fun W1(session: MetaState?): Boolean =
        session == null || session.sessionStartTime + SESSION_DURATION_MILLIS < TimeUtils.getCurrentTimeMillis()

    /**
     * Ends the test in-app session: its pending events are uploaded, then it is forgotten.
     */
    fun terminateSession(context: Context) {
        isSessionTerminationInProgress = true
        try {
            InAppSdkRegistry.getMetaStorage(context, sdkInstance).uploadNortaVanEvents()
            InAppSdkRegistry.getMetaStorage(context, sdkInstance).storeMetaState(null)
            InAppSdkRegistry.getCampaignRepository(sdkInstance).updateNortaVanCache(null)
        } finally {
            isSessionTerminationInProgress = false
        }
        InAppSdkRegistry.getNortaVanTracker(sdkInstance).processPendingNortaVanEvents()
    }

    /**
     * Uploads the delivery stats and the test in-app events in the background.
     */
    fun syncData(context: Context) {
        sdkInstance.taskManager.submit(Job("INAPP_UPLOAD_STATS_AND_TEST_EVENTS", false) {
            InAppSdkRegistry.getCampaignHandlerHelper(sdkInstance).writeStatsToStorage(context)
            val metaStorage = InAppSdkRegistry.getMetaStorage(context, sdkInstance)
            metaStorage.uploadStats()
            metaStorage.uploadNortaVanEvents()
        })
    }

    /**
     * In-apps show only while the instance is enabled.
     */
    fun isInAppAllowed(): Boolean = sdkInstance.remoteConfig.isAppEnabled

    companion object {
        private const val SESSION_DURATION_MILLIS = 60 * 60 * 1000L
    }
}
