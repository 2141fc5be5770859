/*
 * Connects in-app campaigns to the AlteDor2 trigger evaluator and handles its results. On the
 * first app open with the module enabled, initialise registers this handler as a listener and
 * flushes queued events. Events then reach the evaluator through showTriggeredInApp, and refreshed
 * campaigns through onMetaSyncCompleted2. Successful evaluations arrive in setUserAttributes,
 * which resolves campaign ids to Campaign objects and hands them to the in-app module. Until meta
 * is synced they are parked in pendingCampaigns, which processPendingCampaigns replays. Failures
 * arrive in setActions and setCustomSegments, and only expired secondary paths produce stats.
 */
package app.inapp4

import android.content.Context
import campaigns.Campaign
import inapp.CampaignJsonMapper
import app.sdk.Event
import app.sdk.SdkInstance
import session.UserSessionChecker
import app.sync.CampaignData
import app.sync.CampaignFailureReason
import app.sync.CampaignModule
import app.sync.CampaignPayload
import app.sync.SyncHandler
import app.nortavan.NortaVanEventHelper
import app.trigger.AlteDor2
import types.TriggerReason
import app.inapp4.InAppSdkRegistry as InAppHelper
import app.inapp4.InAppUtils.isModuleEnabled as isModuleEnabled2

internal class TriggeredInAppHandler(
    private val context: Context,
    private val sdkInstance: SdkInstance,
) : SyncHandler {

    private val logTag = "InApp_9.4.0_TriggeredInAppHandler"
    /**
     * Set only by a successful initialise; read without the lock in onAppOpen2 and rechecked under
     * it.
     */
    private var initialised = false
    /**
     * Guards initialise only; pendingCampaigns and the other methods are used without it.
     */
    private val lock = Any()
    /**
     * Eligible events keyed by campaign id, buffered while meta is not synced; a later buffer for
     * the same id replaces the earlier event.
     */
    private val pendingCampaigns = mutableMapOf<String, Event>()

    /**
     * Starts the in-app evaluator; any error is logged and swallowed.
     */
    fun syncTriggeredInApps() {
        try {
            sdkInstance.logger.log { "$logTag deleteData() : " }
            AlteDor2.initEvaluator(context, sdkInstance, CampaignModule.IN_APP)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$logTag deleteData() : " }
        }
    }

    /**
     * Resolves each id from the repository's cached campaigns, then from meta storage via
     * CampaignJsonMapper; ids found in neither are skipped, so the result can be shorter than ids.
     * It follows the iteration order of ids, and the repository list is fetched and scanned again
     * for each id.
     */
    fun getTriggerCampaignsForIds(ids: Set<String>): List<Campaign> {

        sdkInstance.logger.log { "$logTag getTriggerCampaignsForCampaignIDs() : $ids" }
        val campaigns = mutableListOf<Campaign>()
        val jsonMapper = CampaignJsonMapper()

        for (id in ids) {
            var campaign: Campaign? = null
            for (item in InAppHelper.getCampaignRepository(sdkInstance)
                .getAllCampaigns()) {
                if (item.meta.campaignId == id) {
                    sdkInstance.logger.log {
                        "$logTag getTriggerCampaignsForCampaignIDs() : $id fetched from cache"
                    }
                    campaign = item
                    break
                }
            }

            if (campaign == null) {
                sdkInstance.logger.log {
                    "$logTag getTriggerCampaignsForCampaignIDs() : $id not available in cache, trying to fetch from storage"
                }

                // Storage is consulted only on a cache miss; a null from getCampaignData leaves
                // the campaign null.
                InAppHelper.getMetaStorage(context, sdkInstance)
                    .getCampaignData(id)?.let { campaignData ->
                        sdkInstance.logger.log {
                            "$logTag getTriggerCampaignsForCampaignIDs() : $id fetched from storage"
                        }
                        campaign = jsonMapper.entityToRecord(campaignData)
                    }
            }
            if (campaign == null) {
                sdkInstance.logger.log { "$logTag getTriggerCampaignsForCampaignIDs() : $id not found" }
            }
            campaign?.apply {
                sdkInstance.logger.log {
                    "$logTag getTriggerCampaignsForCampaignIDs() : adding $id to list"
                }
                campaigns.add(this)
            }
        }

        return campaigns
    }

    /**
     * Reads only the repository and keeps its order: ids {b, a} against campaigns [a, c, b] give
     * [a, b]; ids missing from the repository are dropped, with no storage fallback.
     */
    private fun getTriggerCampaignsForIdsInSortedOrder(ids: Set<String>): List<Campaign> {
        sdkInstance.logger.log {
            "$logTag getTriggerCampaignsForCampaignIdsInSortedOrder() : $ids"
        }
        val triggerCampaignList = mutableListOf<Campaign>()
        val campaigns =
            InAppHelper.getCampaignRepository(sdkInstance).getAllCampaigns()
                .filter { ids.contains(it.meta.campaignId) }
        triggerCampaignList.addAll(campaigns)
        return triggerCampaignList
    }

    /**
     * Cheap unlocked check first; initialise repeats it under the lock, so two concurrent first
     * opens initialise once.
     */
    fun onAppOpen2() {
        sdkInstance.logger.log { "$logTag onAppOpen() : " }

        // Processes the SDK initialisation if it has not been done yet.
        if (!initialised) {
            sdkInstance.logger.log { "$logTag onAppOpen() : will try to process sdk initialisation" }
            return initialise()
        }
    }

    /**
     * Hands the campaigns straight to NortaVanEventHelper.onCampaignEvaluationFailed; this handler
     * keeps no state for them.
     */
    override fun setActions(campaigns: Map<String, CampaignPayload>) {
        NortaVanEventHelper.onCampaignEvaluationFailed(
            sdkInstance = sdkInstance,
            campaigns = campaigns,
            context = context
        )
    }

    /**
     * Called with the campaigns whose trigger evaluation succeeded.
     *
     * If the user is not on the app, the campaigns are logged as `TRIGGERED_CONDITION_USER_NOT_ON_APP`
     * failures. If the meta is not synced yet, they are kept as pending. Otherwise they are
     * forwarded to the in-app module.
     */
    override fun setUserAttributes(eligibleCampaigns: Map<String, Event>) {
        try {
            sdkInstance.logger.log { "$logTag onCampaignEvaluationSuccess() : $eligibleCampaigns" }
            if (isModuleEnabled2(context, sdkInstance)) {
                if (!UserSessionChecker.isUserOnApp()) {
                    sdkInstance.logger.log {
                        "$logTag onCampaignEvaluationSuccess() : User not on app, logging failure."
                    }
                    // Failure stats use getTriggerCampaignsForIds, so campaigns found only in
                    // storage are also recorded, and the stats are written to storage at once.
                    InAppHelper.getCampaignHandlerHelper(sdkInstance)
                        .handleTriggerFailure(
                            eligibleCampaigns = getTriggerCampaignsForIds(eligibleCampaigns.keys),
                            triggerFailureReason = TriggerReason.TRIGGERED_CONDITION_USER_NOT_ON_APP
                        )
                    InAppHelper.getCampaignHandlerHelper(sdkInstance).writeStatsToStorage(context)
                    return
                }

                if (!InAppHelper.getModule(context, sdkInstance).isMetaSynced()) {
                    sdkInstance.logger.log {
                        "$logTag onCampaignEvaluationSuccess() : InApp meta not synced, adding campaigns to pending list"
                    }
                    // Nothing is forwarded or reported yet; processPendingCampaigns resubmits this
                    // map later.
                    pendingCampaigns.putAll(eligibleCampaigns)
                    return
                }

                // An id with no cached campaign gets no entry here but stays in eligibleCampaigns
                // for the success report: eligible {a, x} with only a cached gives {a → event}
                // while the report gets both.
                val map: MutableMap<Campaign, Event> = mutableMapOf()
                getTriggerCampaignsForIdsInSortedOrder(eligibleCampaigns.keys).forEach { camp ->
                    eligibleCampaigns[camp.meta.campaignId]?.let {
                        map[camp] = it
                    }
                }

                NortaVanEventHelper.onCampaignEvaluationSuccess(
                    sdkInstance = sdkInstance,
                    campaigns = eligibleCampaigns,
                    context = context
                )
                // mutableMapOf keeps insertion order, so the module receives campaigns in
                // repository order.
                InAppHelper.getModule(context, sdkInstance).addPendingCampaigns(
                    context = context,
                    campaigns = map
                )
            } else {
                sdkInstance.logger.log {
                    "$logTag onCampaignEvaluationSuccess() : Module not enabled, not processing further"
                }
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$logTag onCampaignEvaluationSuccess() : " }
        }
    }

    /**
     * Handling is submitted to the SDK task manager instead of run inline in this callback.
     */
    override fun setCustomSegments(
        campaignFailureReason: CampaignFailureReason,
        campaignIds: Set<String>
    ) {
        sdkInstance.logger.log {
            "$logTag onCampaignEvaluationFailed() : $campaignFailureReason, $campaignIds"
        }
        sdkInstance.taskManager.submit {
            handleEvaluationFailed(
                campaignFailureReason = campaignFailureReason,
                campaignIds = campaignIds
            )
        }
    }

    /**
     * Rebuilds the evaluator's in-app campaign set from the repository; campaigns without trigger
     * data are left out.
     */
    fun onMetaSyncCompleted2() {
        try {
            sdkInstance.logger.log { "$logTag onMetaSyncCompleted() : " }

            val campaignDataList: MutableList<CampaignData> = mutableListOf()
            InAppHelper.getCampaignRepository(sdkInstance).getAllCampaigns()
                .forEach {
                    // expiryTime is multiplied by 1000 before it is passed on, so 1700 becomes
                    // 1700000.
                    it.meta.trigger?.let { secondaryTriggerData ->
                        campaignDataList.add(
                            CampaignData(
                                campaignId = it.meta.campaignId,
                                trigger = secondaryTriggerData.triggerJson,
                                expiryTime = it.meta.expiryTime.times(
                                        other = 1000
                                    )
                            )
                        )
                    }
                }

            AlteDor2.updateCampaigns(
                context,
                sdkInstance,
                CampaignModule.IN_APP, campaignDataList
            )
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$logTag onMetaSyncCompleted() : " }
        }
    }

    /**
     * initialised stays false on a disabled module or an exception, so a later onAppOpen2 tries
     * again.
     */
    private fun initialise() {
        synchronized(lock) {
            try {
                sdkInstance.logger.log { "$logTag onSdkInitialised() : " }

                /**
                 * Makes sure the initialisation is processed only once.
                 */
                if (initialised) {
                    sdkInstance.logger.log {
                        "$logTag onSdkInitialised() : SDK initialisation already processed"
                    }
                    return
                }

                if (!isModuleEnabled2(context, sdkInstance)) {
                    sdkInstance.logger.log { "$logTag onSdkInitialised() : module not enabled" }
                    return
                }

                sdkInstance.logger.log { "$logTag onSdkInitialised() : processing SDK initialisation" }

                // The listener is added before flushEvents, so this handler is already registered
                // when queued in-app events are flushed.
                AlteDor2.addEvaluationListener(
                    sdkInstance, CampaignModule.IN_APP, this
                )
                AlteDor2.flushEvents(context, sdkInstance, CampaignModule.IN_APP)

                initialised = true
            } catch (t: Throwable) {
                sdkInstance.logger.log(1, t) { "$logTag onSdkInitialised() : " }
            }
        }
    }

    /**
     * The pending map itself is passed, not a copy, and cleared only after setUserAttributes
     * returns; that method catches its own errors, so the clear runs even when processing fails.
     */
    fun processPendingCampaigns() {
        sdkInstance.logger.log { "$logTag processPendingCampaignsIfAny() : " }
        try {
            if (pendingCampaigns.isNotEmpty()) {
                sdkInstance.logger.log {
                    "$logTag processPendingCampaignsIfAny() : will process all pending campaign"
                }
                setUserAttributes(pendingCampaigns)
                pendingCampaigns.clear()
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$logTag processPendingCampaignsIfAny() : " }
        }
    }

    /**
     * Passes the event to the in-app evaluator; errors are logged and swallowed.
     */
    fun showTriggeredInApp(event: Event) {
        try {
            sdkInstance.logger.log { "$logTag showTriggeredInAppIfPossible() : $event" }
            AlteDor2.onEvent(
                context, sdkInstance, CampaignModule.IN_APP, event
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$logTag showTriggeredInAppIfPossible() : " }
        }
    }

    private fun handleEvaluationFailed(
        campaignFailureReason: CampaignFailureReason,
        campaignIds: Set<String>
    ) {
        try {
            // Only SECONDARY_PATH_TIME_EXPIRED produces failure stats, recorded as
            // TRIGGERED_CONDITION_SECONDARY_PATH_EXPIRED and written to storage; every other
            // reason is just logged.
            when (campaignFailureReason) {
                CampaignFailureReason.SECONDARY_PATH_TIME_EXPIRED -> {
                    InAppHelper.getCampaignHandlerHelper(sdkInstance)
                        .handleTriggerFailure(
                            eligibleCampaigns = getTriggerCampaignsForIds(campaignIds),
                            triggerFailureReason = TriggerReason.TRIGGERED_CONDITION_SECONDARY_PATH_EXPIRED
                        )
                    InAppHelper.getCampaignHandlerHelper(sdkInstance).writeStatsToStorage(context)
                }

                else -> {
                    sdkInstance.logger.log {
                        "$logTag onCampaignEvaluationFailed() : stats logging not required"
                    }
                }
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$logTag onCampaignEvaluationFailed() : " }
        }
    }
}
