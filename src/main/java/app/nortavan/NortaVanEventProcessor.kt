/*
 * Tracks test in-app events against the current test campaign session and stores each accepted
 * event in the campaign repository with a timestamp. trackNortaVanEvent hands the event to a
 * background job that calls the synchronized processNortaVanEvent, which drops, caches or stores
 * it depending on the session, the campaign meta and the campaign type. Events cached while the
 * session or meta is not ready stay in an in-memory list until processPendingNortaVanEvents drains
 * it. That method resubmits each event through trackNortaVanEvent, so an event can be cached again
 * if conditions still block it.
 */
package app.nortavan

import annotation.PublicApi
import app.async.Job
import app.device.TimeUtils.getCurrentTimeMillis as currentMillis
import app.inapp4.InAppSdkRegistry
import app.sdk.SdkInstance
import campaigns.Campaign
import nortavan.AttributeEvent
import model.InAppEvent
import inapp.CampaignRepository
import java.util.ArrayList
import java.util.Collections

internal class NortaVanEventProcessor(private val sdkInstance: SdkInstance) {

    /**
     * Adds happen inside the synchronized processNortaVanEvent, but draining in
     * processPendingNortaVanEvents does not hold that lock, so the list guards itself.
     */
    private val nortaVanEventTrackingDataCache: MutableList<InAppEvent> =
        Collections.synchronizedList(ArrayList())

    /**
     * Returns at once; processing runs on the task manager, so the caller sees no result or error.
     */
    fun trackNortaVanEvent(nortaVanEventTrackingData: InAppEvent) {
        sdkInstance.logger.log { "$tag trackNortaVanEvent() : Track test InApp event if required" }
        sdkInstance.taskManager.execute(Job("TEST_IN_APP_EVENT_PROCESS_JOB", false) {
            processNortaVanEvent(nortaVanEventTrackingData)
        })
    }

    fun processPendingNortaVanEvents() {
        sdkInstance.logger.log { "$tag processPendingNortaVanEvents() : Processing Pending Test InApp Events" }
        // Copies and clears under the list's own lock, so an event added concurrently lands either
        // in this batch or in the next and is not lost between copy and clear; resubmission
        // happens outside the lock.
        val cachedEvents = mutableListOf<InAppEvent>()
        synchronized(nortaVanEventTrackingDataCache) {
            cachedEvents.addAll(nortaVanEventTrackingDataCache)
            nortaVanEventTrackingDataCache.clear()
        }
        cachedEvents.forEach { trackNortaVanEvent(it) }
    }

    @PublicApi
    @Synchronized
    fun processNortaVanEvent(nortaVanEventTrackingData: InAppEvent) {
        try {
            sdkInstance.logger.log { "$tag processNortaVanEvent(): Trying to Track Test InApp Event: $nortaVanEventTrackingData" }

            // Both lookups sit inside the try, so a failure from the registry is logged at level 1
            // and the event is dropped.
            val internalController = InAppSdkRegistry.getHandler(sdkInstance)
            val repository = InAppSdkRegistry.getCampaignRepository(sdkInstance)

            if (repository.nortaVanSession == null) {
                // No session present, hence return
                sdkInstance.logger.log { "$tag processNortaVanEvent(): Test InApp Session Not found, returning" }
                return
            }

            // When the controller's a2 check is true the event waits in the cache and is retried
            // only when processPendingNortaVanEvents is called.
            if (internalController.a2()) {
                // Session Termination is in progress, delay the tracking of events. Add event to cache
                sdkInstance.logger.log { "$tag processNortaVanEvent(): Session Termination in Progress, Adding Event to Cache" }
                nortaVanEventTrackingDataCache.add(nortaVanEventTrackingData)
                return
            }

            val campaignMeta = repository.nortaVanCampaign
            // Only the four trigger names are held back. Other names go on to
            // shouldTrackNortaVanEvent, which returns true for them even without campaign meta.
            if (campaignMeta == null && triggerEventNames.contains(nortaVanEventTrackingData.eventName)) {
                // Delay the tracking of events, If campaign meta is not found
                sdkInstance.logger.log { "$tag processNortaVanEvent(): NortaVanCampaign Meta Not found, adding it to cache" }
                nortaVanEventTrackingDataCache.add(nortaVanEventTrackingData)
                return
            }
            if (!shouldTrackNortaVanEvent(nortaVanEventTrackingData, campaignMeta)) {
                sdkInstance.logger.log { "$tag processNortaVanEvent(): NortaVanEvent cannot be tracked for campaign type" }
                return
            }
            // This check comes after the type filter, so an event for an expired session is
            // dropped rather than cached.
            if (internalController.W1(repository.nortaVanSession)) {
                sdkInstance.logger.log { "$tag processNortaVanEvent(): NortaVan Session is Expired, Returning. " }
                return
            }
            sendTrackingData(nortaVanEventTrackingData, repository)
            sdkInstance.logger.log { "$tag processNortaVanEvent(): Test InApp Event Successfully Tracked, $nortaVanEventTrackingData " }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag trackNortaVanEvent(): " }
        }
    }

    private fun sendTrackingData(
        nortaVanEventTrackingData: InAppEvent,
        repository: CampaignRepository
    ) {
        sdkInstance.logger.log { "$tag storeDataPoint() : Track Test InApp Event -  $nortaVanEventTrackingData" }

        // The timestamp is taken at processing time, not when trackNortaVanEvent was called, so a
        // cached event carries the time it was finally stored.
        repository.storeNortaVanEvent(
            AttributeEvent(
                nortaVanEventTrackingData.eventName, nortaVanEventTrackingData.attributes.payload,
                nortaVanEventTrackingData.currentState, currentMillis()
            )
        )
    }

    private fun shouldTrackNortaVanEvent(
        nortaVanEvent: InAppEvent,
        campaignMeta: Campaign?
    ): Boolean {
        sdkInstance.logger.log {
            "$tag shouldTrackNortaVanEvent(): Evaluating NortaVan Event : $nortaVanEvent"
        }
        // Names in triggerEventNames pass only when the campaign type matches; for example
        // SHOW_INAPP_TRIGGERED with campaignType general and templateType POP_UP gives true, while
        // templateType NON_INTRUSIVE gives false. A null campaignMeta makes each listed branch
        // false.
        when (nortaVanEvent.eventName) {
            "SHOW_NUDGE_TRIGGERED" -> {
                return campaignMeta?.campaignType == "general" &&
                        campaignMeta.meta.templateType == "NON_INTRUSIVE"
            }
            "SHOW_INAPP_TRIGGERED" -> {
                return campaignMeta?.campaignType == "general" &&
                        (campaignMeta.meta.templateType == "POP_UP"
                                || campaignMeta.meta.templateType == "FULL_SCREEN")
            }
            "TRIGGER_TEST_INAPP_EVENT_TRIGGERED" -> {
                return campaignMeta?.campaignType == "smart"
            }
            "SHOW_SELF_HANDLED_TRIGGERED" -> {
                return campaignMeta?.campaignType == "general" &&
                        campaignMeta.meta.templateType == "SELF_HANDLED"
            }
        }
        return true
    }

    /**
     * Event names that are cached while the test campaign meta is not yet available.
     */
    private val triggerEventNames = setOf(
        "TRIGGER_TEST_INAPP_EVENT_TRIGGERED",
        "SHOW_NUDGE_TRIGGERED",
        "SHOW_SELF_HANDLED_TRIGGERED",
        "SHOW_INAPP_TRIGGERED"
    )

    private val tag = "InApp_9.4.0_NortaVanEventProcessor"
}
