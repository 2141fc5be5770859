/*
 * Turns SDK moments (activity launch, session change or end, show-in-app and nudge calls, trigger
 * evaluation, delivery failure, campaign shown) into InAppEvent records with fixed tracking ids,
 * and hands each one to the per-instance tracker from InAppSdkRegistry. Most campaign-related
 * methods first read MetaState from the campaign repository and do nothing when it is null or
 * names another campaignId, so only the campaign recorded there produces events. All the methods
 * except the two evaluation callbacks end in trackNortaVanEvent. The evaluation callbacks call
 * processNortaVanEvent and then syncData. Only the activity-launch path runs on
 * MainThreadDispatcher's executor and covers every registered SDK instance; the other methods run
 * on the caller's thread for one instance.
 */
package app.nortavan

import model.EventAttributes
import model.InAppEvent
import nortavan.MetaState
import executor.MainThreadDispatcher
import nudge.InAppPosition
import session.EligibilityCallback
import app.inapp4.InAppSdkRegistry
import app.inapp4.InAppUtils
import app.log.Logger
import app.sdk.Event
import app.sdk.SdkInstance
import app.sync.CampaignPayload
import core.device.SdkInstanceRegistry
import campaigns.Campaign
import android.content.Context
import org.json.JSONObject

object NortaVanEventHelper {

    /**
     * Prefixed to every log message written by this object, so its output can be filtered
     * together.
     */
    const val TAG = "InApp_9.4.0_NortaVanEventHelper"

    /**
     * Returns at once: the loop is queued on the dispatcher's executor, and one ACTIVITY_LAUNCHED
     * event is tracked for each SDK instance in the registry at the time the task runs.
     */
    internal fun trackActivityLaunchEventInBackground(context: Context) {
        MainThreadDispatcher.getExecutor().execute({
            try {
                val sdkInstances: Collection<SdkInstance> = SdkInstanceRegistry.allInstances().values

                // The try wraps the whole loop, so a Throwable from one instance also skips every
                // instance after it in this run.
                for (sdkInstance in sdkInstances) {

                    val repository =
                        InAppSdkRegistry.getModule(context, sdkInstance)

                    // While meta is unsynced, the cache from getNortaVanCache is pushed into the
                    // campaign repository before this instance's launch event is tracked. Once
                    // meta is synced, this step is skipped.
                    if (repository.isMetaSynced().not()) {
                        sdkInstance.logger.log(
                            message = { "$TAG trackActivityLaunchEvent(): Meta sync is pending, Updating Test InAppCache" }
                        )
                        val nortaVanCache =
                            InAppSdkRegistry.getNortaVanCache(context, sdkInstance)
                        InAppSdkRegistry.getCampaignRepository(sdkInstance).updateNortaVanCache(nortaVanCache)
                    }

                    sdkInstance.logger.log(message = { "$TAG trackActivityLaunchEvent(): Activity Launched" })
                    trackNortaVanEvent(
                        sdkInstance, InAppEvent(
                            trackingId = "ACTIVITY_LAUNCHED",
                            contextAttributes = InAppUtils.getCurrentInAppContext(sdkInstance)
                        )
                    )
                }
            } catch (e: Throwable) {
                // The error goes to the static Logger at level 1, because the catch sits outside
                // the loop and no single instance's logger applies.
                Logger.log(
                    level = 1,
                    e,
                    message = { "$TAG trackActivityLaunchEvent():" })
            }
        })
    }

    /**
     * Sends DELIVERY_FAILURE with the reason only for the campaign in MetaState. For example, if
     * the meta holds "c1" and the call passes "c2", nothing is logged or tracked.
     */
    internal fun trackDeliveryFunnelEvent(
        sdkInstance: SdkInstance,
        reason: String,
        campaignId: String? = null
    ) {
        val repository =
            InAppSdkRegistry.getCampaignRepository(sdkInstance)

        val nortaVanMeta: MetaState = repository.getNortaVanMeta() ?: return

        // Kotlin's != compares values and handles null, so the default null campaignId passes only
        // when the meta's campaignId is also null.
        if (nortaVanMeta.campaignId != campaignId) {
            return
        }

        sdkInstance.logger.log(message = { "$TAG trackDeliveryFunnelEvent(): Track Delivery Funnel Event for CampaignId:$campaignId ,Reason: $reason" })
        val eventAttributesFailure = EventAttributes()
        eventAttributesFailure.putString("reason", reason)
        trackNortaVanEvent(
            sdkInstance, InAppEvent(
                trackingId = "DELIVERY_FAILURE",
                contextAttributes = InAppUtils.getCurrentInAppContext(sdkInstance),
                eventAttributes =  eventAttributesFailure
            )
        )
    }

    /**
     * Uses the same gate as trackDeliveryFunnelEvent and also sends the competing campaign ids
     * under "cids". An empty list is still added.
     */
    internal fun trackDeliveryFunnelEventWithHighPriorityCampaigns(
        sdkInstance: SdkInstance,
        reason: String,
        campaignId: String? = null,
        highPriorityCampaignIds: List<String>
    ) {
        val repository =
            InAppSdkRegistry.getCampaignRepository(sdkInstance)

        val nortaVanMeta: MetaState = repository.getNortaVanMeta() ?: return

        if (nortaVanMeta.campaignId != campaignId) {
            return
        }

        sdkInstance.logger.log(message = { "$TAG trackDeliveryFunnelEventWithHighPriorityCampaigns(): Track Delivery Funnel Event for CampaignId:$campaignId, Reason: $reason, highPriorityCampaignIds: $highPriorityCampaignIds" })
        val eventAttributesFailure = EventAttributes()
        eventAttributesFailure.putString("reason", reason)
        eventAttributesFailure.putList("cids", highPriorityCampaignIds)
        trackNortaVanEvent(
            sdkInstance, InAppEvent(
                trackingId = "DELIVERY_FAILURE",
                contextAttributes = InAppUtils.getCurrentInAppContext(sdkInstance),
                eventAttributes =  eventAttributesFailure
            )
        )
    }

    /**
     * Emits at most one event per call. The event is emitted only if the MetaState campaign is
     * among triggerCampaigns. It is EVENT_TRIGGERED if that campaign is also in filteredCampaigns
     * and CONDITION_EVALUATION_FAIL if it is not.
     */
    internal fun trackEventTrigger(
        sdkInstance: SdkInstance,
        event: Event,
        triggerCampaigns: MutableList<Campaign>,
        filteredCampaigns: MutableList<Campaign>,
        enrichedAttributes: JSONObject
    ) {
        val repository =
            InAppSdkRegistry.getCampaignRepository(sdkInstance)

        val nortaVanMeta: MetaState = repository.getNortaVanMeta() ?: return

        sdkInstance.logger.log(message = { "$TAG trackEventTrigger(): Track Event: $event" })

        for (campaign in triggerCampaigns) {
            if (campaign.meta.campaignId != nortaVanMeta.campaignId) {
                continue
            }

            // The test campaign passed its conditions if it is also among the filtered campaigns.
            var isConditionSuccess = false
            // This is a linear scan by id. An empty filteredCampaigns always leads to the fail
            // event.
            for (campaign2 in filteredCampaigns) {
                if (campaign2.meta.campaignId ==  nortaVanMeta.campaignId) {
                    isConditionSuccess = true
                    break
                }
            }

            val eventAttributes = EventAttributes()
            // These keys match the ones onCampaignEvaluationFailed builds from a CampaignPayload,
            // so both failure paths report the same shape.
            eventAttributes.putString("trigger_event", event.name)
            eventAttributes.putJson("event_attributes", enrichedAttributes)

            sdkInstance.logger.log(
                message = { "$TAG Condition Evaluation Status for Event ${event.name} - $isConditionSuccess" }
            )

            if (!isConditionSuccess) {
                trackNortaVanEvent(
                    sdkInstance, InAppEvent(
                        trackingId = "TRIGGER_TEST_INAPP_CONDITION_EVALUATION_FAIL",
                        contextAttributes = InAppUtils.getCurrentInAppContext(sdkInstance),
                        eventAttributes = eventAttributes
                    )
                )
                // The return here and the break below both leave the loop, so a duplicated test
                // campaign in triggerCampaigns still yields a single event.
                return
            }

            trackNortaVanEvent(
                sdkInstance, InAppEvent(
                    trackingId = "TRIGGER_TEST_INAPP_EVENT_TRIGGERED",
                    contextAttributes = InAppUtils.getCurrentInAppContext(sdkInstance),
                    eventAttributes = eventAttributes
                )
            )
            break
        }
    }

    /**
     * Records TEST_INAPP_SHOWN only when campaignId equals the MetaState campaign; any other shown
     * campaign is ignored.
     */
    internal fun trackInAppShownEvent(sdkInstance: SdkInstance, campaignId: String) {
        val repository =
            InAppSdkRegistry.getCampaignRepository(sdkInstance)

        val nortaVanMeta: MetaState = repository.getNortaVanMeta() ?: return

        if (nortaVanMeta.campaignId != campaignId) {
            return
        }

        sdkInstance.logger.log(message = { "$TAG trackInAppShownEvent(): Track InApp Shown Event - $campaignId" })

        trackNortaVanEvent(
            sdkInstance, InAppEvent(
                trackingId = "TEST_INAPP_SHOWN",
                contextAttributes = InAppUtils.getCurrentInAppContext(sdkInstance),
            )
        )
    }

    /**
     * No MetaState check here: the event goes to the tracker whether or not a test campaign is
     * set.
     */
    internal fun trackSessionChangedEvent(sdkInstance: SdkInstance) {
        sdkInstance.logger.log(message = { "$TAG trackSessionChangedEvent(): " })
        trackNortaVanEvent(
            sdkInstance, InAppEvent(
                trackingId = "MOE_USER_SESSION_CHANGED",
                contextAttributes = InAppUtils.getCurrentInAppContext(sdkInstance),
            )
        )
    }

    internal fun trackSessionTerminationEvent(
        sdkInstance: SdkInstance,
        sessionTerminationType: EligibilityCallback
    ) {
        sdkInstance.logger.log(message = { "$TAG trackSessionTerminationEvent(): Session Termination Reason $sessionTerminationType" })
        val eventAttributes = EventAttributes()
        // The enum name is lowercased, so a constant FOO_BAR is sent as "foo_bar".
        eventAttributes.putString(
            "reason",
            sessionTerminationType.name.lowercase()
        )

        trackNortaVanEvent(
            sdkInstance, InAppEvent(
                trackingId = "TEST_INAPP_SESSION_TERMINATED",
                contextAttributes = InAppUtils.getCurrentInAppContext(sdkInstance),
                eventAttributes = eventAttributes
            )
        )
    }

    internal fun trackShowInAppCalledEvent(sdkInstance: SdkInstance) {
        sdkInstance.logger.log(message = { "$TAG trackShowInAppCalledEvent(): " })
        trackNortaVanEvent(
            sdkInstance, InAppEvent(
                trackingId = "SHOW_INAPP_TRIGGERED",
                contextAttributes = InAppUtils.getCurrentInAppContext(sdkInstance),
            )
        )
    }

    internal fun trackShowNudgeEvent(sdkInstance: SdkInstance, inAppPosition: InAppPosition) {
        sdkInstance.logger.log(message = { "$TAG trackShowNudgeEvent(): $inAppPosition" })
        val eventAttributes = EventAttributes()
        // Unlike the termination reason, the position name is sent with its case unchanged.
        eventAttributes.putString("position", inAppPosition.name)
        trackNortaVanEvent(
            sdkInstance, InAppEvent(
                trackingId = "SHOW_NUDGE_TRIGGERED",
                contextAttributes = InAppUtils.getCurrentInAppContext(sdkInstance),
                eventAttributes = eventAttributes
            )
        )
    }

    /**
     * Every track method in this object funnels through here. The tracker is looked up from the
     * registry on each call, not cached.
     */
    internal fun trackNortaVanEvent(
        sdkInstance: SdkInstance,
        nortaVanEventTrackingData: InAppEvent
    ) {
        sdkInstance.logger.log(message = { "$TAG trackNortaVanEvent(): $nortaVanEventTrackingData" })
        val controller = InAppSdkRegistry.getNortaVanTracker(
            sdkInstance
        )
        controller.trackNortaVanEvent(nortaVanEventTrackingData)
    }

    /**
     * campaigns is keyed by campaign id. A match on the MetaState id marks the trigger as
     * successful through processNortaVanEvent with empty event attributes, then asks the handler
     * to sync.
     */
    internal fun onCampaignEvaluationSuccess(
        sdkInstance: SdkInstance,
        campaigns: Map<String, Event>,
        context: Context,
    ) {
        try {
            //check & mark success
            val repository =
                InAppSdkRegistry.getCampaignRepository(sdkInstance)

            val nortaVanMeta: MetaState = repository.getNortaVanMeta() ?: return

            val campaignId = nortaVanMeta.campaignId
            // A null campaignId in the meta can never match, so nothing happens even if the map is
            // non-empty.
            if (campaignId != null && campaigns.containsKey(campaignId)) {
                // condition matches mark success
                val controller =
                    InAppSdkRegistry.getNortaVanTracker(
                        sdkInstance
                    )

                controller.processNortaVanEvent(
                    InAppEvent(
                        trackingId = "TRIGGER_TEST_INAPP_EVENT_TRIGGERED",
                        eventAttributes = EventAttributes(),
                        contextAttributes = InAppUtils.getCurrentInAppContext(sdkInstance)
                    )
                )

                // The sync runs only after the success event has been processed, and only on a
                // match.
                val executor = InAppSdkRegistry.getHandler(sdkInstance)
                executor.syncData(context)

            }
        } catch (e: Throwable) {
            // Any Throwable ends the method with only this message logged. The exception itself is
            // neither recorded nor rethrown.
            sdkInstance.logger.log(message = { "$TAG onCampaignEvaluationSuccess(): " })
        }
    }


    /**
     * Mirrors onCampaignEvaluationSuccess for failed evaluations. It takes the test campaign's
     * payload from the map and sends its event name and attributes with a
     * CONDITION_EVALUATION_FAIL event, then syncs.
     */
    internal fun onCampaignEvaluationFailed(
        sdkInstance: SdkInstance,
        campaigns: Map<String, CampaignPayload>,
        context: Context,
    ) {
        try {
            //check & mark failed
            val repository =
                InAppSdkRegistry.getCampaignRepository(sdkInstance)

            val nortaVanMeta: MetaState = repository.getNortaVanMeta() ?: return

            // A missing campaignId returns silently, while a missing payload below is logged
            // first.
            val campaignId = nortaVanMeta.campaignId ?: return

            val nortaVanTriggerPayload: CampaignPayload? = campaigns[campaignId]

            // This is reached when the test campaign was not among the failed campaigns. No event
            // is sent and no sync happens.
            if (nortaVanTriggerPayload == null) {
                sdkInstance.logger.log(message = { "$TAG onTriggerEvaluationFailed(): " })
                return
            }

            val eventAttributes = EventAttributes()
            eventAttributes.putString("trigger_event", nortaVanTriggerPayload.eventName)
            eventAttributes.putJson(
                "event_attributes",
                nortaVanTriggerPayload.attributes
            )

            // condition failed, mark failure
            val controller =
                InAppSdkRegistry.getNortaVanTracker(
                    sdkInstance
                )

            controller.processNortaVanEvent(
                InAppEvent(
                    trackingId = "TRIGGER_TEST_INAPP_CONDITION_EVALUATION_FAIL",
                    eventAttributes = eventAttributes,
                    contextAttributes = InAppUtils.getCurrentInAppContext(sdkInstance)
                )
            )

            // The sync follows processing, as in the success path, so both outcomes are sent the
            // same way.
            val executor = InAppSdkRegistry.getHandler(sdkInstance)
            executor.syncData(context)
        }
        catch (e: Throwable) {
            // As in the success path, the exception is swallowed and only the tag and method label
            // are logged.
            sdkInstance.logger.log(message = { "$TAG onTriggerEvaluationFailed(): " })
        }
    }
}
