package inapp

import app.inapp4.InAppSdkRegistry
import app.inapp4.InAppUtils
import app.sdk.SdkInstance
import campaigns.Campaign
import core.device.AnalyticsController
import listeners.SelfHandledListener
import nortavan.AttributeEvent
import nortavan.MetaState
import nudge.InAppPosition

/**
 * The in-app module's memory for one SDK instance: the stored campaigns grouped by how they show,
 * the contexts set, the nudges shown per screen, the campaigns being shown and the test in-app
 * session.
 */
internal class CampaignRepository(private val sdkInstance: SdkInstance) {

    private val tag = "InApp_9.4.0_CampaignRepository"

    @Volatile
    private var allCampaigns: List<Campaign> = emptyList()

    private val contexts = mutableSetOf<String>()

    private val shownCampaigns = mutableSetOf<String>()

    private val visibleNudges = mutableMapOf<String, MutableSet<String>>()

    private val processingCampaigns: MutableSet<String> = java.util.Collections.synchronizedSet(mutableSetOf())

    private var selfHandledListener: SelfHandledListener? = null

    /**
     * The test in-app session and the campaign under test, null when no session runs.
     */
    var nortaVanSession: MetaState? = null
        private set

    var nortaVanCampaign: Campaign? = null
        private set

    /**
     * Replaces the campaigns with those stored.
     */
    fun updateCache(metaStorage: MetaStorage) {
        allCampaigns = CampaignJsonMapper().entitiesToRecords(metaStorage.getAllCampaigns())
        sdkInstance.logger.log { "$tag updateCache() : ${allCampaigns.map { it.meta.campaignId }}" }
    }

    fun getAllCampaigns(): List<Campaign> = allCampaigns

    fun getGeneralCampaigns(): List<Campaign> = ofType("general") { it.meta.templateType != "SELF_HANDLED" && it.meta.position == null }

    fun getSessionChangeCampaigns(): List<Campaign> = ofType("session") { it.meta.templateType != "SELF_HANDLED" }

    fun getSelfHandledCampaigns(): List<Campaign> = ofType("general") { it.meta.templateType == "SELF_HANDLED" }

    fun getCampaignsByPosition(): Map<InAppPosition, List<Campaign>> =
        InAppUtils.groupNudgesByPosition(ofType("general") { it.meta.templateType == "NON_INTRUSIVE" })

    private fun ofType(campaignType: String, predicate: (Campaign) -> Boolean) =
        allCampaigns.filter { it.campaignType == campaignType && predicate(it) }

    fun currentContexts(): Set<String> = synchronized(contexts) { contexts.toSet() }

    fun setContexts(newContexts: Set<String>) = synchronized(contexts) {
        contexts.clear()
        contexts.addAll(newContexts)
    }

    fun getSelfHandledInAppListener(): SelfHandledListener? = selfHandledListener

    fun setSelfHandledInAppListener(listener: SelfHandledListener?) {
        selfHandledListener = listener
    }

    /**
     * The campaigns scheduled or being built for display.
     */
    fun getProcessingCampaigns(): MutableSet<String> = processingCampaigns

    fun markCampaignAsShown(campaignId: String) = synchronized(shownCampaigns) { shownCampaigns.add(campaignId) }

    fun removeProcessingNudge(campaignId: String) = synchronized(shownCampaigns) { shownCampaigns.remove(campaignId) }

    fun shownCampaignIds(): Set<String> = synchronized(shownCampaigns) { shownCampaigns.toSet() }

    /**
     * The nudges shown, by activity name.
     */
    fun activityCampaignMap(): Map<String, Set<String>> = synchronized(visibleNudges) { visibleNudges.toMap() }

    fun addVisibleNudge(campaignId: String, activityName: String) = synchronized(visibleNudges) {
        visibleNudges.getOrPut(activityName) { mutableSetOf() }.add(campaignId)
    }

    fun removeVisibleNudge(campaignId: String, activityName: String) = synchronized(visibleNudges) {
        visibleNudges[activityName]?.remove(campaignId)
    }

    fun getNortaVanMeta(): MetaState? = nortaVanSession

    /**
     * Takes the stored test in-app session and finds its campaign among the stored ones.
     */
    fun updateNortaVanCache(metaState: MetaState?) {
        nortaVanSession = metaState
        nortaVanCampaign = allCampaigns.firstOrNull { it.meta.campaignId == metaState?.campaignId }
    }

    fun storeNortaVanEvent(event: AttributeEvent) =
        InAppSdkRegistry.getMetaStorage(AnalyticsController.applicationContext, sdkInstance).storeNortaVanEvent(event)
}
