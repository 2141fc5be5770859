package app.inapp4

import android.content.Context
import app.sdk.Event
import app.sdk.SdkInstance
import campaigns.Campaign
import com.moengage.inapp.internal.d_2
import app.device.DeviceUtils
import app.device.TimeUtils
import inapp.CampaignRepository
import app.json.JsonUtils
import listeners.SelfHandledCampaignsListener
import listeners.SelfHandledListener
import nudge.InAppPosition
import app.model.CampaignPayload
import payloads.CampaignPayloads
import payloads.PayloadContext
import app.model.SelfHandledCampaignPayload as SelfHandledPayload
import app.nortavan.NortaVanEventHelper
import model.InAppEvent
import app.inapp4.InAppSdkRegistry as InAppInstanceProvider
import userattributes.AttributeType

/**
 * Keeps one context and SDK instance for its lifetime; each lookup of the repository, handler or
 * module goes through InAppInstanceProvider for that same instance.
 */
class InAppDisplayManager(private val context: Context, private val sdkInstance: SdkInstance) {
    private val tag = "InApp_9.4.0_ViewBuilder"

    /**
     * Resolved once at construction and used for the P1() display calls; the W2 and L2 calls
     * instead look the handler up again through InAppInstanceProvider.
     */
    private val handler = InAppInstanceProvider.getHandler(sdkInstance)

    /**
     * Despite its name, this meta storage object both builds payloads (buildCampaignPayload and
     * buildCampaignPayloads) and supplies the current state passed to CampaignEvaluator.
     */
    private val payloadBuilder = InAppInstanceProvider.getMetaStorage(context, sdkInstance)

    fun showGeneralInApp() {
        try {
            sdkInstance.logger.print { "$tag showGeneralInApp() : Will try to show general inapp" }
            // Returning here skips state logging, evaluation and payload building entirely.
            if (!InAppUtils.canShowInApp(context, sdkInstance)) {
                return
            }
            InAppUtils.logCurrentInAppState(context, sdkInstance)
            val suitableCampaign =
                getSuitableInApp(InAppInstanceProvider.getCampaignRepository(sdkInstance).getGeneralCampaigns())
            if (suitableCampaign == null) {
                sdkInstance.logger.print(1) { "$tag showGeneralInApp() : No suitable campaign found" }
                return
            }
            sdkInstance.logger.print { "$tag showGeneralInApp() : Suitable InApp $suitableCampaign" }
            // Built without a PayloadContext, so no event data reaches a general campaign's
            // payload.
            val payload = getPayloadForCampaign(suitableCampaign)
            if (payload == null) {
                sdkInstance.logger.print(1) { "$tag showGeneralInApp() : Campaign payload empty" }
                return
            }
            // The delay check comes after the payload is built, so the scheduled call already
            // carries a payload; general campaigns are scheduled with no self-handled listener.
            if (InAppUtils.hasDelayConfigured(suitableCampaign)) {
                sdkInstance.logger.print { "$tag showGeneralInApp() : Delayed campaign, scheduling campaign" }
                InAppInstanceProvider.getHandler(sdkInstance).W2(context, suitableCampaign, payload, null)
                return
            }
            // No template-type check precedes this call, so every non-delayed general payload
            // takes this path.
            handler.P1().l0(context, suitableCampaign, payload)
        } catch (e: Throwable) {
            sdkInstance.logger.print(1, e) { "$tag showGeneralInApp() : " }
        }
    }

    /**
     * Shows a given campaign directly, with no canShowInApp gate, no evaluation and no delay
     * check; only a null payload, listener, activity or view can stop it.
     */
    fun showInAppPreview(campaign: Campaign) {
        try {
            sdkInstance.logger.print { "$tag showInAppPreview() : $campaign" }
            val payload = getPayloadForCampaign(campaign)
            if (payload == null) {
                return
            }

            // SELF_HANDLED payloads go to the repository's listener; a missing listener ends the
            // call without logging.
            if (payload.templateType == "SELF_HANDLED") {
                val listener = InAppInstanceProvider.getCampaignRepository(sdkInstance).getSelfHandledInAppListener()
                if (listener == null) {
                    return
                }
                // The cast relies on SELF_HANDLED payloads being SelfHandledPayload instances; a
                // failing cast lands in the catch below and is only logged.
                InAppUtils.onSelfHandledAvailable(
                    sdkInstance,
                    payload as SelfHandledPayload,
                    campaign,
                    listener
                )
            } else {
                // A null from d_2.L() or from o0 ends the preview without any log entry.
                val topActivity = d_2.L() ?: return
                val view = handler.P1().o0(payload, InAppUtils.getScreenDimensions(context)) ?: return
                handler.P1().Y(topActivity, view, payload)
            }
        } catch (e: Throwable) {
            sdkInstance.logger.print(1, e) { "$tag showInAppPreview() : " }
        }
    }

    fun showNudgeInApp(inAppPosition: InAppPosition) {
        // Declared outside the try so the catch block can release the reservation; both stay null
        // until the locked section assigns them.
        var positionImp: InAppPosition? = null
        var campaignId: String? = null
        try {
            sdkInstance.logger.print { "$tag showNudgeInApp() : " }
            if (!InAppUtils.canShowInApp(context, sdkInstance)) {
                return
            }
            InAppUtils.logCurrentInAppState(context, sdkInstance)
            val cache = InAppInstanceProvider.getCampaignRepository(sdkInstance)
            // ANY merges the lists of every position into one, e.g. {p1:[a,b], p2:[]} gives [a,b];
            // a specific position takes only its own list, which is null when that key is absent.
            val campaigns = if (inAppPosition == InAppPosition.ANY) {
                cache.getCampaignsByPosition()
                    .filter { it.value.isNotEmpty() }
                    .flatMap { it.value }
            } else {
                cache.getCampaignsByPosition()[inAppPosition]
            }
            // isNullOrEmpty covers both the absent-key null and an empty list.
            if (campaigns.isNullOrEmpty()) {
                sdkInstance.logger.print { "$tag showNudgeInApp() : No Non-intrusive nudges to process" }
                return
            }
            var inAppCampaignMeta: Campaign? = null
            // Read once before the lock, so every eligibility check and the d_2.E call in this
            // invocation use the same activity value.
            val currentActivity = d_2.P()
            // Filtering, selection, marking as shown and d_2.E run under the monitor of the object
            // returned by d_2.Q(), so calls that lock the same object cannot interleave these
            // steps; a return inside the block leaves the whole method and releases the lock.
            synchronized(d_2.Q()) {
                sdkInstance.logger.print { "$tag showNudgeInApp() : filtering nudges start" }
                val filteredCampaignList = campaigns.filter {
                    isNudgeEligible(it, cache, currentActivity)
                }
                if (filteredCampaignList.isEmpty()) {
                    sdkInstance.logger.print { "$tag showNudgeInApp() : filteredCampaignList is empty, cannot process further." }
                    return
                }
                // A null from either elvis returns from showNudgeInApp itself, not just from the
                // block; isNudgeEligible already rejects campaigns whose position is null.
                inAppCampaignMeta = getSuitableInApp(filteredCampaignList) ?: return
                positionImp = inAppCampaignMeta!!.meta.position ?: return
                // Mark as shown when suitable inApp found
                inAppCampaignMeta!!.meta.campaignId.also {
                    // The id is recorded before marking so that the catch block can release the
                    // reservation if a later step throws.
                    campaignId = it
                    cache.markCampaignAsShown(it)
                }

                d_2.E(positionImp!!, currentActivity)
                sdkInstance.logger.print { "$tag showNudgeInApp() : filtering nudges end" }
            }
            sdkInstance.logger.print { "$tag showNudgeInApp() : Suitable InApp $inAppCampaignMeta" }
            val payload = getPayloadForCampaign(inAppCampaignMeta!!)
            // A null payload undoes the reservation in both places: the repository's processing
            // nudge entry and the cached entry for this position and campaign id.
            if (payload == null) {
                cache.removeProcessingNudge(inAppCampaignMeta!!.meta.campaignId)
                InAppUtils.removeProcessingNudgeFromCache(sdkInstance, positionImp!!, inAppCampaignMeta!!.meta.campaignId)
                return
            }
            // Called only once a payload exists and before the delay branch, so it runs for both
            // scheduled and immediate nudges.
            InAppInstanceProvider.getHandler(sdkInstance).L2(context)
            if (InAppUtils.hasDelayConfigured(inAppCampaignMeta!!)) {
                // Nudges are scheduled with no self-handled listener, as general campaigns are.
                InAppInstanceProvider.getHandler(sdkInstance).W2(context, inAppCampaignMeta!!, payload, null)
                return
            }

            handler.P1().l0(context, inAppCampaignMeta!!, payload)
        } catch (e: Throwable) {
            sdkInstance.logger.print(1, e) { "$tag showNudgeInApp() : " }
            // Releases only if the locked section got far enough to set both values; an exception
            // before that point leaves nothing reserved to release.
            if (positionImp != null && campaignId != null) {
                InAppUtils.removeProcessingNudgeFromCache(sdkInstance, positionImp!!, campaignId!!)
            }
        }
    }

    fun showSessionChangeInApp() {
        try {
            sdkInstance.logger.print { "$tag showSessionChangeInApp() : Will try to show session change inapp" }
            if (!InAppUtils.canShowInApp(context, sdkInstance)) {
                return
            }
            InAppUtils.logCurrentInAppState(context, sdkInstance)
            val suitableCampaign =
                getSuitableInApp(InAppInstanceProvider.getCampaignRepository(sdkInstance).getSessionChangeCampaigns())
            if (suitableCampaign == null) {
                sdkInstance.logger.print(1) { "$tag showSessionChangeInApp() : No suitable campaign found" }
                return
            }
            sdkInstance.logger.print { "$tag showSessionChangeInApp() : Suitable InApp $suitableCampaign" }
            val payload = getPayloadForCampaign(suitableCampaign)
            if (payload == null) {
                sdkInstance.logger.print(1) { "$tag showSessionChangeInApp() : Campaign payload empty" }
                return
            }
            // Unlike the general path, session change campaigns are scheduled with the
            // repository's self-handled listener, which can be null.
            if (InAppUtils.hasDelayConfigured(suitableCampaign)) {
                sdkInstance.logger.print { "$tag showSessionChangeInApp() : Delayed campaign, scheduling campaign" }
                InAppInstanceProvider.getHandler(sdkInstance).W2(
                    context, suitableCampaign, payload,
                    InAppInstanceProvider.getCampaignRepository(sdkInstance).getSelfHandledInAppListener()
                )
                return
            }
            // Self-handled payloads are passed to the listener instead of being built into a view;
            // the listener is passed as fetched, possibly null.
            if (payload.templateType == "SELF_HANDLED") {
                sdkInstance.logger.print { "$tag showSessionChangeInApp() : Self handled campaign, will try to notify listener" }
                InAppUtils.onSelfHandledAvailable(
                    sdkInstance,
                    payload as SelfHandledPayload,
                    suitableCampaign,
                    InAppInstanceProvider.getCampaignRepository(sdkInstance).getSelfHandledInAppListener()
                )
                return
            }
            sdkInstance.logger.print { "$tag showSessionChangeInApp() : Will build in-app." }
            handler.P1().l0(context, suitableCampaign, payload)
        } catch (e: Throwable) {
            sdkInstance.logger.print(1, e) { "$tag showSessionChangeInApp() : " }
        }
    }

    /**
     * Returns true only when the campaign has a position, d_2.W and d_2.U both return false for
     * that position in the current activity, and InAppUtils.isCampaignShownInActivity reports the
     * campaign as not shown there.
     */
    private fun isNudgeEligible(campaign: Campaign, cache: CampaignRepository, currentActivity: String): Boolean {
        sdkInstance.logger.print { "$tag filterNudges() :  ${campaign.meta.campaignId}: position: ${campaign.meta.position} " }
        val position = campaign.meta.position

        if (position == null) {
            sdkInstance.logger.print { "$tag filterNudges() : ${campaign.meta.campaignId}, mandatory parameter position is missing" }
            return false
        }

        val isNudgePositionVisible = d_2.W(position, currentActivity)

        val isNudgePositionProcessing = d_2.U(position, currentActivity)

        val isCampaignVisible = InAppUtils.isCampaignShownInActivity(
            cache,
            currentActivity,
            campaign.meta.campaignId
        )

        val isCampaignProcessing = InAppUtils.isCampaignShownInCache(
            cache,
            campaign.meta.campaignId
        )

        // Example: W false, U false, shown true gives false; all three false gives true.
        val isEligible = !isNudgePositionVisible && !isNudgePositionProcessing && !isCampaignVisible

        sdkInstance.logger.print { "$tag showNudgeInApp() :  ${campaign.meta.campaignId} isNudgePositionVisible: $isNudgePositionVisible isNudgePositionProcessing: $isNudgePositionProcessing isCampaignVisible: $isCampaignVisible, isCampaignProcessing: $isCampaignProcessing  is eligible? $isEligible" }
        return isEligible
    }

    /**
     * The map links each candidate campaign to the event that made it eligible; only the keys take
     * part in evaluation, and the event is looked up afterwards.
     */
    fun showTriggeredInApp(eligibleTriggeredCampaigns: Map<Campaign, Event>) {
        try {
            sdkInstance.logger.print { "$tag showTriggeredInApp() : campaign ids: $eligibleTriggeredCampaigns" }
            if (!InAppUtils.canShowInApp(context, sdkInstance)) {
                sdkInstance.logger.print { "$tag showTriggeredInApp() : Can't show InApp" }
                return
            }
            InAppUtils.logCurrentInAppState(context, sdkInstance)
            // An empty map gives an empty list, which getSuitableInApp turns into null without
            // evaluating.
            val suitableCampaign = getSuitableInApp(eligibleTriggeredCampaigns.keys.toList())

            if (suitableCampaign == null) {
                sdkInstance.logger.print { "$tag showTriggeredInApp() : No suitable campaign found." }
                return
            }
            sdkInstance.logger.print { "$tag showTriggeredInApp() : suitable campaign: $suitableCampaign, will fetch payload" }
            // The lookup uses Campaign's equals and hashCode, so a campaign matching no key yields
            // null and ends the call with an error log.
            val event = eligibleTriggeredCampaigns[suitableCampaign]
            if (event == null) {
                sdkInstance.logger.print(1) { "$tag showTriggeredInApp() : Event can't be null for triggered InApp." }
                return
            }

            // Only this path supplies a PayloadContext: the event name, its attributes converted
            // to a JSON object and the current time string.
            val payload = getPayloadForCampaign(
                suitableCampaign,
                PayloadContext(
                    event.name,
                    JsonUtils.toJsonObject(event.attributes),
                    TimeUtils.getCurrentTimeString()
                )
            )

            if (payload == null) {
                sdkInstance.logger.print(1) { "$tag showTriggeredInApp() : Campaign payload is null" }
                return
            }

            // Scheduled with the repository's self-handled listener, so a delayed SELF_HANDLED
            // campaign can still reach a listener later.
            if (InAppUtils.hasDelayConfigured(suitableCampaign)) {
                sdkInstance.logger.print { "$tag showTriggeredInApp() : Delayed campaign, scheduling campaign" }
                InAppInstanceProvider.getHandler(sdkInstance).W2(
                    context, suitableCampaign, payload,
                    InAppInstanceProvider.getCampaignRepository(sdkInstance).getSelfHandledInAppListener()
                )
                return
            }

            if (payload.templateType == "SELF_HANDLED") {
                sdkInstance.logger.print { "$tag showTriggeredInApp() : Self handled campaign, will try to notify listener" }
                InAppUtils.onSelfHandledAvailable(
                    sdkInstance,
                    payload as SelfHandledPayload,
                    suitableCampaign,
                    InAppInstanceProvider.getCampaignRepository(sdkInstance).getSelfHandledInAppListener()
                )
                return
            }
            sdkInstance.logger.print { "$tag showTriggeredInApp() : Will build in-app." }
            handler.P1().l0(context, suitableCampaign, payload)

        } catch (e: Throwable) {
            sdkInstance.logger.print(1, e) { "$tag showTriggeredInApp() : " }
        }
    }

    /**
     * Gathers the inputs for a payload build at call time: d_2.N() (made empty when null), the
     * repository's current contexts, device info and current user attributes. payloadContext
     * defaults to null for every caller but the triggered path, and a null result is treated as a
     * stop by each caller.
     */
    private fun getPayloadForCampaign(
        campaign: Campaign,
        payloadContext: PayloadContext? = null
    ): CampaignPayload? {
        return payloadBuilder.buildCampaignPayload(
            campaign,
            d_2.N().orEmpty(),
            InAppInstanceProvider.getCampaignRepository(sdkInstance).currentContexts(),
            DeviceUtils.getDeviceInfo(context),
            payloadContext,
            AttributeType.getCurrentUserAttributes(context, sdkInstance)
        ).also {
            sdkInstance.logger.print { "$tag getPayloadForCampaign() : Campaign Payload: $it" }
        }
    }

    /**
     * Batch counterpart used for self-handled lists: the same inputs without a PayloadContext,
     * returning a non-null CampaignPayloads whose payloads list is forwarded as is.
     */
    private fun getPayloadForCampaigns(campaigns: List<Campaign>): CampaignPayloads {
        return payloadBuilder.buildCampaignPayloads(
            campaigns,
            d_2.N().orEmpty(),
            InAppInstanceProvider.getCampaignRepository(sdkInstance).currentContexts(),
            DeviceUtils.getDeviceInfo(context),
            AttributeType.getCurrentUserAttributes(context, sdkInstance)
        ).also {
            sdkInstance.logger.print { "$tag getPayloadForCampaigns() : Campaign Payload: $it" }
        }
    }

    /**
     * The listener is answered on each early exit: with nulls when display is blocked or no
     * campaign qualifies, and with the campaign but no payload when the build returns null.
     */
    fun getSelfHandledInApp(listener: SelfHandledListener) {
        try {
            sdkInstance.logger.print { "$tag getSelfHandledInApp() : Will try to get self handled inapp" }
            if (!InAppUtils.canShowInApp(context, sdkInstance)) {
                return InAppUtils.onSelfHandledAvailable(sdkInstance, null, null, listener)
            }
            InAppUtils.logCurrentInAppState(context, sdkInstance)
            // Tracked only after canShowInApp passes, so blocked calls record no event.
            NortaVanEventHelper.trackNortaVanEvent(
                sdkInstance,
                InAppEvent(
                    "SHOW_SELF_HANDLED_TRIGGERED",
                    contextAttributes = InAppUtils.getCurrentInAppContext(sdkInstance)
                )
            )

            val suitableCampaign = getSuitableInApp(InAppInstanceProvider.getCampaignRepository(sdkInstance).getSelfHandledCampaigns())
                ?: return InAppUtils.onSelfHandledAvailable(sdkInstance, null, null, listener)
            sdkInstance.logger.print { "$tag getSelfHandledInApp() : Suitable InApp: $suitableCampaign" }
            val payload = getPayloadForCampaign(suitableCampaign)
            if (payload == null) {
                sdkInstance.logger.print(1) { "$tag getSelfHandledInApp() : Payload null" }
                return InAppUtils.onSelfHandledAvailable(sdkInstance, null, suitableCampaign, listener)
            }
            if (InAppUtils.hasDelayConfigured(suitableCampaign)) {
                sdkInstance.logger.print { "$tag getSelfHandledInApp() : Delayed campaign, scheduling campaign" }
                // The caller's own listener travels with the scheduled campaign, unlike the
                // general and nudge paths.
                InAppInstanceProvider.getHandler(sdkInstance).W2(context, suitableCampaign, payload, listener)
                return
            }
            // The cast assumes a self-handled campaign yields a SelfHandledPayload; a failing cast
            // is caught and logged, and the listener then gets no answer.
            InAppUtils.onSelfHandledAvailable(sdkInstance, payload as SelfHandledPayload, suitableCampaign, listener)
        } catch (e: Throwable) {
            sdkInstance.logger.print(1, e) { "$tag getSelfHandledInApp() : " }
        }
    }

    /**
     * Returns every eligible self-handled campaign rather than one; both early exits answer the
     * listener with an empty list and null campaigns.
     */
    fun getSelfHandledInApps(listener: SelfHandledCampaignsListener) {
        try {
            sdkInstance.logger.print { "$tag getSelfHandledInApps() : Will try to get self handled inapp" }
            if (!InAppUtils.canShowInApp(context, sdkInstance)) {
                return InAppUtils.onSelfHandledCampaignsAvailable(sdkInstance, emptyList(), null, listener)
            }
            InAppUtils.logCurrentInAppState(context, sdkInstance)
            NortaVanEventHelper.trackNortaVanEvent(
                sdkInstance,
                InAppEvent(
                    "SHOW_MULTIPLE_SELF_HANDLED_TRIGGERED",
                    contextAttributes = InAppUtils.getCurrentInAppContext(sdkInstance)
                )
            )

            // No delay check follows, so all eligible campaigns are delivered immediately.
            val campaigns = getSuitableInApps(InAppInstanceProvider.getCampaignRepository(sdkInstance).getSelfHandledCampaigns())
            if (campaigns.isEmpty()) {
                return InAppUtils.onSelfHandledCampaignsAvailable(sdkInstance, emptyList(), null, listener)
            }
            sdkInstance.logger.print { "$tag getSelfHandledInApps() : Suitable InApp: $campaigns" }
            val payload = getPayloadForCampaigns(campaigns)
            // The payload list and the campaign list are passed side by side, so the listener
            // receives both.
            InAppUtils.onSelfHandledCampaignsAvailable(sdkInstance, payload.payloads, campaigns, listener)
        } catch (e: Throwable) {
            sdkInstance.logger.print(1, e) { "$tag getSelfHandledInApps() : " }
        }
    }

    /**
     * Empty input short-circuits to null without creating an evaluator; otherwise a new
     * CampaignEvaluator picks at most one campaign using the meta storage's current state and the
     * repository's current contexts.
     */
    private fun getSuitableInApp(campaigns: List<Campaign>): Campaign? {
        if (campaigns.isEmpty()) {
            sdkInstance.logger.print { "$tag getSuitableInApp() : Not active campaigns passed, no suitable campaign." }
            return null
        }

        return CampaignEvaluator(sdkInstance).getEligibleCampaign(
            campaigns,
            payloadBuilder.getCurrentState(),
            InAppInstanceProvider.getCampaignRepository(sdkInstance).currentContexts(),
            context
        )
    }

    /**
     * Same inputs as getSuitableInApp, but returns all eligible campaigns, and an empty list when
     * none qualify.
     */
    private fun getSuitableInApps(campaigns: List<Campaign>): List<Campaign> {
        if (campaigns.isEmpty()) {
            sdkInstance.logger.print { "$tag getSuitableInApps() : Not active campaigns passed, no suitable campaign." }
            return emptyList()
        }

        return CampaignEvaluator(sdkInstance).getAllEligibleCampaigns(
            campaigns,
            payloadBuilder.getCurrentState(),
            InAppInstanceProvider.getCampaignRepository(sdkInstance).currentContexts(),
            context
        )
    }

    /**
     * Displays a campaign whose payload was built earlier: it rechecks module enablement and
     * InAppUtils.isCampaignEligibleForDisplay instead of canShowInApp, then routes by template
     * type.
     */
    fun showDelayInApp(campaign: Campaign, payload: CampaignPayload, selfHandledListener: SelfHandledListener?) {
        try {
            sdkInstance.logger.print { "showDelayInApp(): Executing for campaignId:${payload.campaignId}" }
            // Checks the module's state at display time, not at the time the payload was built.
            if (!InAppInstanceProvider.getModule(context, sdkInstance).isEnabled()) {
                sdkInstance.logger.print { "showDelayInApp(): Module disabled. Cannot show campaign: ${payload.campaignId}." }
                return
            }
            if (!InAppUtils.isCampaignEligibleForDisplay(context, sdkInstance, campaign, payload)) {
                return
            }
            if (payload.templateType == "SELF_HANDLED") {
                // selfHandledListener is nullable and passed on as received.
                InAppUtils.onSelfHandledAvailable(sdkInstance, payload as SelfHandledPayload, campaign, selfHandledListener)
            } else {
                // Looks the handler up again instead of using the handler field; both come from
                // InAppInstanceProvider.getHandler for the same SDK instance.
                InAppInstanceProvider.getHandler(sdkInstance).P1().l0(context, campaign, payload)
            }
        } catch (e: Throwable) {
            sdkInstance.logger.print(1, e) {
                "showDelayInApp(): Executing for campaignId: ${payload.campaignId}"
            }
        } finally {
            // The finally block runs on every exit, including the early returns and after an
            // exception, so the campaign id is removed from the processing campaigns each time.
            sdkInstance.logger.print { "showDelayInApp(): Remove campaignId:${payload.campaignId} from cache" }
            InAppInstanceProvider.getCampaignRepository(sdkInstance).getProcessingCampaigns().remove(payload.campaignId)
        }
    }
}
