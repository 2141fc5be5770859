/*
 * Keeps one CampaignPathCache per campaign module for a single SdkInstance and exposes reads,
 * writes and listener notifications over it. A module must first be registered with
 * addModuleForCampaignEvaluation, which also binds the SyncHandler that later notifications go to.
 * Every other public method looks the module up and throws ModuleNotInitializedException when it
 * is missing. Each cache holds primary and secondary event-to-campaign indexes, campaign paths by
 * id, pending campaigns with their trigger points, pending events, and an isDirty flag that the
 * path-available methods read and write.
 */
package app.trigger

import app.eval.ModuleNotInitializedException
import app.sdk.Event
import app.sdk.SdkInstance
import app.sync.CampaignFailureReason
import app.sync.CampaignPathInfo
import app.sync.CampaignPayload
import app.sync.EvaluationTriggerPoint
import app.sync.CampaignModule as RegistrationType
import app.sync.SyncHandler

internal class ModuleCacheManager(private val sdkInstance: SdkInstance) {

    private val tag = "AlteDor_2.1.1_ModuleCacheManager"

    //holds the caches of registered modules
    private val moduleCaches: MutableMap<RegistrationType, CampaignPathCache> = mutableMapOf()

    /**
     * For the module type, delete it cache
     */
    @Throws(ModuleNotInitializedException::class)
    fun deleteCache(module: RegistrationType) {
        sdkInstance.logger.log { deleteCacheMessage(module) }

        // Empties all five collections and resets isDirty to false, but keeps the cache entry and
        // its listener, so the module stays registered; an unknown module throws.
        moduleCaches[module]?.run {
            primaryCampaignIds.clear()
            secondaryCampaignIds.clear()
            campaignPaths.clear()
            campaignData.clear()
            events.clear()
            isDirty = false
        } ?: throw ModuleNotInitializedException()
    }

    @Throws(ModuleNotInitializedException::class)
    fun getCampaignPaths(module: RegistrationType): Map<String, CampaignPathInfo> {
        sdkInstance.logger.log { getCampaignPathMessage(module) }

        // Throws rather than returning an empty map when the module was never registered.
        return moduleCaches[module]?.campaignPaths ?: throw ModuleNotInitializedException()
    }

    @Throws(ModuleNotInitializedException::class)
    fun getCampaignPath(module: RegistrationType, campaignId: String): CampaignPathInfo? {
        sdkInstance.logger.log { getCampaignPathForIdMessage(module, campaignId) }

        // The two failure cases differ: an unregistered module throws, while a registered module
        // without that campaignId returns null.
        val cache = moduleCaches[module] ?: throw ModuleNotInitializedException()
        return cache.campaignPaths[campaignId]
    }

    @Throws(ModuleNotInitializedException::class)
    fun getCampaignsForPrimaryEvent(module: RegistrationType, eventName: String): Set<String> {
        sdkInstance.logger.log { getCampaignsForPrimaryEventMessage(module, eventName) }

        val cache = moduleCaches[module] ?: throw ModuleNotInitializedException()
        // An event name with no indexed campaigns yields an empty set, so callers can iterate
        // without null checks; only a missing module throws.
        return cache.primaryCampaignIds[eventName] ?: setOf()
    }

    @Throws(ModuleNotInitializedException::class)
    fun getCampaignsForSecondaryEvent(module: RegistrationType, eventName: String): Set<String> {
        sdkInstance.logger.log { getCampaignsForSecondaryEventMessage(module, eventName) }

        val cache = moduleCaches[module] ?: throw ModuleNotInitializedException()
        // Same lookup as the primary case, but against the secondary index.
        return cache.secondaryCampaignIds[eventName] ?: setOf()
    }

    @Throws(ModuleNotInitializedException::class)
    fun getPendingCampaigns(module: RegistrationType): Map<String, EvaluationTriggerPoint> {
        sdkInstance.logger.log { getPendingCampaignsMessage(module) }

        // Maps campaign id to the trigger point stored by addCampaignToPendingCampaigns;
        // removePendingCache and deleteCache empty it.
        return moduleCaches[module]?.campaignData ?: throw ModuleNotInitializedException()
    }

    @Throws(ModuleNotInitializedException::class)
    fun getPendingEvents(module: RegistrationType): Set<Event> {
        sdkInstance.logger.log { getPendingEventsMessage() }

        // Holds events added by addEventToPendingEvents until removePendingCache or deleteCache
        // clears them.
        return moduleCaches[module]?.events ?: throw ModuleNotInitializedException()
    }

    @Throws(ModuleNotInitializedException::class)
    fun isEvaluationPathAvailable(module: RegistrationType): Boolean {
        sdkInstance.logger.log { isEvaluationPathAvailableMessage(module) }

        // Availability is the cache's isDirty flag. It is set by
        // updateEvaluationPathAvailableStatus and reset to false by deleteCache, but
        // removePendingCache leaves it untouched.
        return moduleCaches[module]?.isDirty ?: throw ModuleNotInitializedException()
    }

    /**
     * Notifies the module's listener that the evaluation of the given campaigns failed
     */
    @Throws(ModuleNotInitializedException::class)
    fun notifyCampaignEvaluationFailed(module: RegistrationType, failureReason: CampaignFailureReason, campaignIds: Set<String>) {
        sdkInstance.logger.log { notifyCampaignEvaluationFailedMessage(module, failureReason, campaignIds) }

        moduleCaches[module]?.run {
            // Forwards the reason and ids to setCustomSegments on the SyncHandler given when the
            // module was registered.
            listener.setCustomSegments(failureReason, campaignIds)
        } ?: throw ModuleNotInitializedException()
    }

    @Throws(ModuleNotInitializedException::class)
    fun notifyCampaignEvaluationSuccess(module: RegistrationType, campaignIds: Map<String, Event>) {
        sdkInstance.logger.log { notifyCampaignEvaluationSuccessMessage(module, campaignIds) }

        moduleCaches[module]?.run {
            // Success goes to the listener's setUserAttributes, with each campaign id mapped to
            // its Event.
            listener.setUserAttributes(campaignIds)
        } ?: throw ModuleNotInitializedException()
    }

    @Throws(ModuleNotInitializedException::class)
    fun notifyTriggerEvaluationFailed(module: RegistrationType, campaignIds: Map<String, CampaignPayload>) {
        sdkInstance.logger.log { notifyTriggerEvaluationFailedMessage(module, campaignIds) }

        moduleCaches[module]?.run {
            // Trigger failures go to the listener's setActions, with the campaign payloads keyed
            // by id.
            listener.setActions(campaignIds)
        } ?: throw ModuleNotInitializedException()
    }

    /**
     * Removes the campaign id from cache for respective module type
     */
    @Throws(ModuleNotInitializedException::class)
    fun removeCampaignFromCache(module: RegistrationType, campaignId: String) {
        sdkInstance.logger.log { removeCampaignFromCacheMessage(module, campaignId) }

        // The removal itself is done by the cache's removeCampaign; this method only resolves the
        // module.
        return moduleCaches[module]?.removeCampaign(campaignId) ?: throw ModuleNotInitializedException()
    }

    @Throws(ModuleNotInitializedException::class)
    fun removePendingCache(module: RegistrationType) {
        sdkInstance.logger.log { removePendingCacheMessage(module) }

        // Clears only the pending campaigns and events. Campaign paths, both event indexes and
        // isDirty are kept, which is what separates this from deleteCache.
        moduleCaches[module]?.run {
            campaignData.clear()
            events.clear()
        } ?: throw ModuleNotInitializedException()
    }

    /**
     * Updates the dirty state of the module cache with the given status
     */
    @Throws(ModuleNotInitializedException::class)
    fun updateEvaluationPathAvailableStatus(module: RegistrationType, isPathAvailable: Boolean) {
        sdkInstance.logger.log { updateEvaluationPathAvailableStatusMessage(module, isPathAvailable) }

        moduleCaches[module]?.run {
            // Stores the flag as given, so false marks the module as having no evaluation path
            // until true is set again.
            isDirty = isPathAvailable
        } ?: throw ModuleNotInitializedException()
    }

    /**
     * Adds the campaign path to the cache of its module
     */
    @Throws(ModuleNotInitializedException::class)
    fun addCacheForCampaignPath(campaignPathInfo: CampaignPathInfo) {
        sdkInstance.logger.log { addCacheForCampaignPathMessage(campaignPathInfo) }

        // The target module comes from campaignPathInfo.module rather than a parameter, so the
        // path lands in the cache of the module it names; storing is done by cacheCampaignPath.
        return moduleCaches[campaignPathInfo.module]?.cacheCampaignPath(campaignPathInfo)
            ?: throw ModuleNotInitializedException()
    }

    @Throws(ModuleNotInitializedException::class)
    fun addCampaignToPendingCampaigns(
        module: RegistrationType,
        campaignId: String,
        triggerPoint: EvaluationTriggerPoint
    ) {
        sdkInstance.logger.log { addCampaignToPendingCampaignsMessage(module, campaignId, triggerPoint) }

        val cache = moduleCaches[module] ?: throw ModuleNotInitializedException()
        // put replaces an existing entry, so a campaign added twice keeps only its latest trigger
        // point.
        cache.campaignData.put(campaignId, triggerPoint)
    }

    @Throws(ModuleNotInitializedException::class)
    fun addEventToPendingEvents(module: RegistrationType, event: Event) {
        sdkInstance.logger.log { addEventToPendingEventsMessage(module, event) }

        val cache = moduleCaches[module] ?: throw ModuleNotInitializedException()
        // events is a set, so an event equal to one already pending is held once.
        cache.events.add(event)
    }

    /**
     * The only public method that never throws. It stores a new CampaignPathCache for the module,
     * replacing any existing cache for that module along with whatever it held.
     */
    fun addModuleForCampaignEvaluation(module: RegistrationType, campaignEvaluationListener: SyncHandler) {
        sdkInstance.logger.log { addModuleForCampaignEvaluationMessage(module) }

        moduleCaches[module] = CampaignPathCache(sdkInstance, campaignEvaluationListener)
    }

    /**
     * Log message builders; each starts with tag and repeats its caller's arguments.
     */
    private fun deleteCacheMessage(module: RegistrationType) = "$tag deleteCache() : module = $module"

    private fun getCampaignPathMessage(module: RegistrationType) = "$tag getCampaignPath() : module = $module"

    private fun getCampaignPathForIdMessage(module: RegistrationType, campaignId: String) =
        "$tag getCampaignPath() : module = $module, campaignId = $campaignId"

    private fun getCampaignsForPrimaryEventMessage(module: RegistrationType, event: String) =
        "$tag getCampaignsForPrimaryEvent() : module = $module, event = $event"

    private fun getCampaignsForSecondaryEventMessage(module: RegistrationType, event: String) =
        "$tag getCampaignsForSecondaryEvent() : module = $module, event = $event"

    private fun getPendingCampaignsMessage(module: RegistrationType) = "$tag getPendingCampaigns() : module = $module"

    private fun getPendingEventsMessage() = "$tag getPendingEvents() :"

    private fun isEvaluationPathAvailableMessage(module: RegistrationType) =
        "$tag isEvaluationPathAvailable() : module = $module"

    private fun notifyCampaignEvaluationFailedMessage(
        module: RegistrationType,
        failureReason: CampaignFailureReason,
        campaignIds: Set<String>
    ) = "$tag notifyCampaignEvaluationFailed() : module = $module, failureReason = $failureReason, campaignIds = $campaignIds"

    private fun notifyCampaignEvaluationSuccessMessage(module: RegistrationType, campaignIds: Map<String, Event>) =
        "$tag notifyCampaignEvaluationSuccess() : module = $module, campaignIds = $campaignIds"

    private fun notifyTriggerEvaluationFailedMessage(module: RegistrationType, campaignIds: Map<String, CampaignPayload>) =
        "$tag notifyTriggerEvaluationFailed() : module = $module, campaignIds = $campaignIds"

    private fun removeCampaignFromCacheMessage(module: RegistrationType, campaignId: String) =
        "$tag removeCampaignFromCache() : module = $module, campaignId = $campaignId"

    private fun removePendingCacheMessage(module: RegistrationType) = "$tag removePendingCache() : module = $module"

    private fun updateEvaluationPathAvailableStatusMessage(module: RegistrationType, isPathAvailable: Boolean) =
        "$tag updateEvaluationPathAvailableStatus() : module = $module, isPathAvailable = $isPathAvailable"

    private fun addCacheForCampaignPathMessage(campaignPathInfo: CampaignPathInfo) =
        "$tag addCacheForCampaignPath() : $campaignPathInfo"

    private fun addCampaignToPendingCampaignsMessage(
        module: RegistrationType,
        campaignId: String,
        triggerPoint: EvaluationTriggerPoint
    ) = "$tag addCampaignToPendingCampaigns() : module = $module, campaignId = $campaignId, triggerPoint = $triggerPoint"

    private fun addEventToPendingEventsMessage(module: RegistrationType, event: Event) =
        "$tag addEventToPendingEvents() : module = $module, event = $event"

    private fun addModuleForCampaignEvaluationMessage(module: RegistrationType) =
        "$tag addModuleForCampaignEvaluation() : module = $module"

}
