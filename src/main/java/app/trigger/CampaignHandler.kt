package app.trigger

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.annotation.InternalApi
import app.async.Job
import app.global.AppMetaProvider
import app.device.FileUtils
import app.device.TimeUtils
import app.json.JsonUtils
import platform.DeviceHelper
import app.sdk.Event
import app.sdk.SdkInstance
import app.sync.CampaignData
import app.sync.CampaignFailureReason
import app.sync.CampaignModule
import app.sync.CampaignPathInfo
import app.sync.CampaignPayload
import app.sync.EvaluationResult
import app.sync.EvaluationTriggerPoint
import com.moengage.trigger.evaluator.internal.work.CampaignEvaluationWorker
import java.util.concurrent.TimeUnit

/**
 * The class responsible for the basic operations that needs to be handled by the sdk. These are:
 *      1. performing the evaluation on receiving the events.
 *      2. clearing & invalidating the paths
 *      3. registering the hasNotExecuted events
 *      4. submitting for evaluation
 */
internal class CampaignHandler(
    private val context: Context,
    private val sdkInstance: SdkInstance,
    private val module: CampaignModule
) {

    private val tag = "AlteDor_2.1.1_CampaignHandler"

    /**
     * Guards evaluateEvent only, so events of this handler are evaluated one at a time and path
     * marks are not interleaved.
     */
    private val lock = Any()

    private val repository = TriggerRegistry.getModuleCacheManager(sdkInstance)

    /**
     * Removes all the campaign paths that are not available in the provided input list. The paths
     * that are available in cache & not in the list will be deleted.
     */
    fun removeNonActiveCampaigns(activeCampaignIds: List<String>) {
        sdkInstance.logger.log {
            "$tag removeNonActiveCampaign() : $activeCampaignIds"
        }
        // Runs as a background job, so the caller returns before any path is deleted.
        sdkInstance.taskManager.submit(
            Job("TAG_TRG_EVL_DELETE_EXPIRED_CAMPAIGN_PATH", false) {
                try {
                    val existingPaths =
                        repository.getCampaignPaths(module)
                    val pathsToBeDeleted = mutableListOf<CampaignPathInfo>()
                    for ((campaignId, campaignPath) in existingPaths) {
                        // An empty activeCampaignIds list causes every cached path of the module
                        // to be deleted.
                        if (!activeCampaignIds.contains(campaignId)) {
                            pathsToBeDeleted.add(campaignPath)
                        }
                    }

                    sdkInstance.logger.log {
                        "$tag removeNonActiveCampaign() : non-active campaigns $pathsToBeDeleted"
                    }
                    for (campaignPathInfo in pathsToBeDeleted) {
                        deleteCampaignPath(campaignPathInfo)
                    }
                } catch (e: Throwable) {
                    sdkInstance.logger.log(level = 1, throwable = e) {
                        "$tag removeNonActiveCampaign() : "
                    }
                }
            }
        )
    }

    /**
     * Scheduled whenever a hasNotExecuted event is set in a campaign. This will be called once the
     * configured time has elapsed. This will try to evaluate the campaign if possible at the
     * time of scheduling.
     */
    fun evaluateHasNotExecutedCampaign(
        campaignId: String,
        evaluationTriggerPoint: EvaluationTriggerPoint
    ) {
        try {
            sdkInstance.logger.log {
                "$tag evaluateHasNotExecutedCampaign() : campaignId = $campaignId"
            }
            val isPathAvailable = repository.isEvaluationPathAvailable(module)
            if (isPathAvailable) {
                sdkInstance.logger.log {
                    "$tag evaluateHasNotExecutedCampaign() : processing campaign"
                }
                val campaignPathInfo = repository.getCampaignPath(module, campaignId)
                // Short-circuits, so a campaign with no cached path counts as not evaluated and is
                // never passed on.
                val isEvaluationSuccessful = campaignPathInfo != null && evaluateCampaignAndResetPathIfRequired(
                    campaignPathInfo, evaluationTriggerPoint
                )
                if (isEvaluationSuccessful) {
                    sdkInstance.logger.log {
                        "$tag evaluateHasNotExecutedCampaign() : evaluation success"
                    }
                    // Success is reported with the event stored on the path by a primary match.
                    // resetCampaignPath, which ran on success, does not touch event, so it is
                    // still readable here. If no event was ever recorded, nothing is reported.
                    campaignPathInfo?.event?.let {
                        // evaluation done, reporting success
                        repository.notifyCampaignEvaluationSuccess(module, mapOf(campaignId to it))
                    }
                }
                sdkInstance.logger.log {
                    "$tag evaluateHasNotExecutedCampaign() : evaluation completed"
                }
                // Returning here keeps the campaign out of the pending list once paths are
                // available, whatever the outcome.
                return
            }

            sdkInstance.logger.log {
                "$tag evaluateHasNotExecutedCampaign() : campaign path not available, adding to pending list"
            }
            // Paths are still being built, so the campaign is queued.
            // evaluatePendingEventsAndCampaigns replays it later with the same trigger point.
            repository.addCampaignToPendingCampaigns(
                module, campaignId, evaluationTriggerPoint
            )
        } catch (e: Throwable) {
            sdkInstance.logger.log(level = 1, throwable = e) {
                "$tag evaluateHasNotExecutedCampaign() : "
            }
        }
    }

    /**
     * Asynchronous wrapper; the evaluation itself runs in the submitted job.
     */
    fun evaluateCampaign(campaignId: String, evaluationTriggerPoint: EvaluationTriggerPoint) {
        sdkInstance.taskManager.submit(
            Job("TAG_TRG_EVL_CAMPAIGN_EVALUATION", false) {
                evaluateHasNotExecutedCampaign(campaignId, evaluationTriggerPoint)
            }
        )
    }

    /**
     *  Updates the pre-computed campaign paths provided by the [campaignsData]. The paths are then
     *  submitted back to cache & registry for execution & persistence.
     */
    fun createCampaignPaths(campaignsData: List<CampaignData>) {
        sdkInstance.taskManager.submit(
            Job("TAG_TRG_EVL_CAMPAIGN_PATH_CREATION", false) {
                updateCampaignsForEvaluation(campaignsData)
            }
        )
    }

    /**
     * Evaluates all the pending events & campaigns i.e. events & campaigns which were being added
     * but were not evaluated due to partially computed paths. This will try to evaluate the events
     * & campaigns if possible at the time of scheduling.
     */
    fun evaluatePendingEventsAndCampaigns() {
        sdkInstance.logger.log { "$tag evaluatePendingEventsAndCampaigns() : $module" }
        try {
            // Snapshot copies are taken so iteration is independent of later changes to the
            // pending store.
            val pendingCampaigns = repository.getPendingCampaigns(module).toMap()
            for ((campaignId, evaluationTriggerPoint) in pendingCampaigns) {
                sdkInstance.logger.log {
                    "$tag evaluatePendingEventsAndCampaigns() : processing $campaignId, $evaluationTriggerPoint"
                }
                evaluateCampaign(campaignId, evaluationTriggerPoint)
            }

            val pendingEvents = repository.getPendingEvents(module).toSet()
            for (event in pendingEvents) {
                sdkInstance.logger.log {
                    "$tag evaluatePendingEventsAndCampaigns() : processing $event"
                }
                performEventEvaluation(event)
            }
            // The pending items have only been handed to background jobs at this point. The store
            // is cleared before those jobs run, and a job that again finds no path re-adds its
            // item.
            repository.removePendingCache(module)
            sdkInstance.logger.log {
                "$tag evaluatePendingEventsAndCampaigns() : pending events and campaign evaluation completed"
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(level = 1, throwable = e) {
                "$tag evaluatePendingEventsAndCampaigns() : "
            }
        }
    }

    /**
     * Performs the evaluation on the incoming events. The evaluation is done in the background task.
     * The call to receive an incoming event for evaluation.
     *
     * @param event Incoming event for which the evaluation needs to be performed.
     */
    fun performEventEvaluation(event: Event) {
        sdkInstance.taskManager.submit(
            Job("TAG_TRG_EVL_EVENT_EVALUATION", false) {
                evaluateEvent(event)
            }
        )
    }

    /**
     * Initiates processing for an event received for a module.
     *
     * This is performed in a synchronized manner & triggers the subsequent steps to process an
     * incoming event after forming its corresponding CampaignPayload.
     */
    private fun evaluateEvent(event: Event) = synchronized(lock) {
        try {
            sdkInstance.logger.log { "$tag onEventPerformed() : event = $event" }
            val isPathAvailable = repository.isEvaluationPathAvailable(module)
            if (isPathAvailable) {
                val deviceAttributes = AppMetaProvider.getAppMeta(context)
                val sdkAttributes = DeviceHelper.getDeviceInfo(context)
                // Event attributes are merged with device and SDK attributes, so conditions can
                // match on either.
                val payload = CampaignPayload(
                    eventName = event.name,
                    attributes = TriggerUtils.addDeviceAttributes(
                        JsonUtils.toJsonObject(event.attributes),
                        deviceAttributes,
                        sdkAttributes
                    )
                )
                sdkInstance.logger.log { "$tag onEventPerformed() : processing event $payload" }
                // Primary conditions are evaluated before secondary ones, both against the same
                // payload.
                val primaryConditions = evaluatePrimaryConditions(event, payload)
                val secondaryConditions = evaluateSecondaryConditions(payload)

                val campaignIdsToBeReported =
                    mutableMapOf<String, Event>() // Collection to hold campaigns for which evaluation is completed.
                // Secondary results are merged after primary ones, so a campaign present in both
                // keeps the secondary entry. For example, if campaign "c1" succeeds in both, the
                // reported event is the one stored on its path rather than the incoming one.
                campaignIdsToBeReported.putAll(primaryConditions.first)
                campaignIdsToBeReported.putAll(secondaryConditions.first)

                val partialCampaignIds =
                    mutableMapOf<String, CampaignPayload>() // Collection to hold campaigns that are partially evaluated.
                partialCampaignIds.putAll(primaryConditions.second)
                partialCampaignIds.putAll(secondaryConditions.second)

                if (campaignIdsToBeReported.isNotEmpty()) {
                    // Report success for the campaigns whose conditions are satisfied.
                    sdkInstance.logger.log {
                        "$tag onEventPerformed() : successfully evaluated campaign - $campaignIdsToBeReported"
                    }
                    repository.notifyCampaignEvaluationSuccess(module, campaignIdsToBeReported)
                }
                if (partialCampaignIds.isNotEmpty()) {
                    // Partial conditions of some campaigns are satisfied, yet not all of them.
                    // Notify the upper layer for these campaigns.
                    sdkInstance.logger.log {
                        "$tag onEventPerformed() : Trigger Evaluation failed evaluated campaign - $partialCampaignIds"
                    }
                    repository.notifyTriggerEvaluationFailed(module, partialCampaignIds)
                }

            } else {
                sdkInstance.logger.log {
                    "$tag onEventPerformed() : path not ready for evaluation, adding event to pending list"
                }
                // Queued until paths exist; replayed by evaluatePendingEventsAndCampaigns through
                // performEventEvaluation.
                repository.addEventToPendingEvents(module, event)
            }
            sdkInstance.logger.log {
                "$tag onEventPerformed() : $event evaluation completed"
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(level = 1, throwable = e) {
                "$tag onEventPerformed() : "
            }
        }
    }


    /**
     * Updates the cache & registry with the given input data. These values will be used in further
     * processing of the events.
     * Next steps:
     *  - Adds the paths of the campaigns in [campaignsData] that aren't available in cache.
     *  - Removes all the campaigns that are currently available in cache & not in [sdkCampaignIds].
     *  - Triggers the processing of any pending campaign or event.
     */
    private fun updateCampaignsForEvaluation(campaignsData: List<CampaignData>) {
        try {
            // Every incoming id is collected, including ones already cached. This lets
            // removeNonActiveCampaigns keep them and delete only ids absent from this list.
            val sdkCampaignIds = mutableListOf<String>()
            for (campaignData in campaignsData) {
                val campaignId = campaignData.campaignId
                val trigger = campaignData.trigger
                val expiryTime = campaignData.expiryTime
                sdkInstance.logger.log {
                    "$tag updateCampaignsForEvaluation() : campaignId = $campaignId, trigger = $trigger, expiryTime = $expiryTime"
                }
                sdkCampaignIds.add(campaignId)
                val campaignPathInfo = repository.getCampaignPath(module, campaignId)
                // -1 for lastUpdated is the same value resetCampaignPath writes, marking a path
                // with no recorded primary match.
                if (campaignPathInfo == null) {
                    sdkInstance.logger.log {
                        "$tag updateCampaignsForEvaluation() : campaign not available, will add to evaluation list"
                    }
                    val path = CampaignPathHelper(sdkInstance).buildPath(trigger)
                    sdkInstance.logger.log {
                        "$tag updateCampaignsForEvaluation() : path built $path"
                    }
                    val campaignPath = CampaignPathInfo(
                        module = module,
                        campaignId = campaignId,
                        expiryTime = expiryTime,
                        path = path,
                        lastUpdated = -1L,
                        waitPeriod = TriggerUtils.getTriggerWaitPeriod(trigger)
                    )

                    // The path is written to both the cache and persistence, so it survives a
                    // restart and is reloaded by onSdkInitialised.
                    repository.addCacheForCampaignPath(campaignPath)
                    TriggerRegistry.getRepository(context, sdkInstance).savePath(campaignPath)
                    sdkInstance.logger.log {
                        "$tag updateCampaignsForEvaluation() : campaign added in evaluation list"
                    }
                } else if (campaignPathInfo.expiryTime == expiryTime) {
                    sdkInstance.logger.log {
                        "$tag updateCampaignsForEvaluation(): $campaignId already available in cache, ignoring campaign"
                    }
                } else {
                    sdkInstance.logger.log {
                        "$tag updateCampaignsForEvaluation(): $campaignId already available in cache, will update the expiry time"
                    }
                    // The cached object is mutated in place, so the cache sees the new expiry.
                    // Only the expiry column is persisted.
                    campaignPathInfo.expiryTime = expiryTime
                    TriggerRegistry.getRepository(context, sdkInstance).updateExpiry(
                        campaignPathInfo.campaignId,
                        campaignPathInfo.expiryTime
                    )
                }
            }
            sdkInstance.logger.log {
                "$tag updateCampaignsForEvaluation() : all campaign added to list"
            }
            // This submits a background job, so the deletions may run after the pending evaluation
            // below.
            removeNonActiveCampaigns(sdkCampaignIds)
            repository.updateEvaluationPathAvailableStatus(
                module = module,
                isPathAvailable = true
            )
            // Runs after the path is marked available, so re-submitted events and campaigns find
            // the paths instead of being queued again.
            evaluatePendingEventsAndCampaigns()
        } catch (e: Throwable) {
            sdkInstance.logger.log(level = 1, throwable = e) {
                "$tag updateCampaignsForEvaluation() : "
            }
        }
    }

    /**
     * Resets the path i.e. deletes the existing directories & persistence data for path provided.
     * The reset path is then saved in registry.
     */
    @InternalApi
    fun resetCampaignPath(campaignPath: CampaignPathInfo) {
        sdkInstance.logger.log { "$tag resetCampaignPath() : " }
        FileUtils.deleteDirectory(
            context,
            TriggerUtils.getCampaignUniqueId(sdkInstance, campaignPath.campaignId)
        )

        // Unlike deleteCampaignPath, this keeps the campaign in cache and persistence so it can be
        // matched again from the start.
        campaignPath.lastUpdated = -1L
        CampaignPathHelper(sdkInstance).resetPathTimes(campaignPath.path)

        TriggerRegistry.getRepository(context, sdkInstance)
            .savePath(campaignPath)
        sdkInstance.logger.log { "$tag resetCampaignPath() : path reset completed" }
    }

    /**
     * Deletes the path i.e. deletes the existing directories & persistence data for path provided.
     * Also, removes the path from cache & registry.
     */
    @InternalApi
    fun deleteCampaignPath(campaignPath: CampaignPathInfo) {
        sdkInstance.logger.log { "$tag deleteCampaignPath() : ${campaignPath.campaignId} deleting data's" }
        FileUtils.deleteDirectory(
            context,
            TriggerUtils.getCampaignUniqueId(sdkInstance, campaignPath.campaignId)
        )
        // The directory is removed first, then the cache entry, then the persisted row.
        repository.removeCampaignFromCache(module, campaignPath.campaignId)

        TriggerRegistry.getRepository(context, sdkInstance)
            .deletePath(campaignPath.campaignId)
    }

    /**
     * Deletes all the files & persistence pertaining to the moduleInfo provided for all the campaigns.
     * This method also cancels the scheduled hasNotExecuted event campaigns.
     */
    fun deleteAllCampaignPaths() {
        sdkInstance.logger.log { "$tag deleteAllCampaignPaths() : " }
        // Every failure is caught and logged, so a partial deletion is never rethrown.
        sdkInstance.taskManager.execute(Runnable {
            try {
                sdkInstance.logger.log {
                    "$tag deleteAllCampaignPaths() : deleting campaigns & cancelling th scheduled job"
                }
                val pathRepository = TriggerRegistry.getRepository(context, sdkInstance)
                // Ids are read from persistence before deleteAllPaths, since they are needed to
                // locate each campaign's directory.
                val campaignIds = pathRepository.getCampaignIds(module)
                campaignIds.forEach {
                    FileUtils.deleteDirectory(
                        context,
                        TriggerUtils.getCampaignUniqueId(sdkInstance, it)
                    )
                }
                pathRepository.deleteAllPaths(module)
                repository.deleteCache(module)
                sdkInstance.logger.log { "$tag deleteAllCampaignPaths() : campaigns deleted" }
            } catch (e: Throwable) {
                sdkInstance.logger.log(level = 1, throwable = e) {
                    "$tag deleteAllCampaignPaths() : "
                }
            }
        })
    }

    /**
     * On a primary node match, this method marks the event on the campaign path. If the path
     * contains a hasNotExecuted event, this method also schedules the evaluation job of the
     * campaign. The path is then saved in registry.
     */
    @InternalApi
    fun onPrimaryNodeMatched(
        campaignPath: CampaignPathInfo,
        event: Event,
        payload: CampaignPayload
    ) {
        sdkInstance.logger.log { "$tag onPrimaryNodeMatched() : " }
        // This local shadows the cache field of the same name. Inside this method, repository
        // means the persisted path repository.
        val repository = TriggerRegistry.getRepository(context, sdkInstance)
        val pathHelper = CampaignPathHelper(sdkInstance)
        // A primary event has no consequence on secondary node but marks the primary node.
        campaignPath.lastUpdated = TimeUtils.getCurrentTimeMillis()
        campaignPath.event = event
        pathHelper.addEventToPath(campaignPath.path, payload)
        if (campaignPath.path.isNotEmpty()) {
            // Restarts the timers of the nodes that follow the last node of the path, so a
            // repeated primary match opens a fresh secondary window. The isNotEmpty guard is
            // needed because last() throws on an empty list.
            pathHelper.resetPathTimes(campaignPath.path.last().nextNodes)
        }

        if (pathHelper.containsHasNotExecutedEvent(campaignPath.path)) {
            sdkInstance.logger.log {
                "$tag onPrimaryNodeMatched() : path contain hasNot executed event"
            }
            // The delay is waitPeriod, in milliseconds. The worker later calls back into
            // evaluateHasNotExecutedCampaign for this campaign.
            scheduleHasNotProcessing(campaignPath.campaignId, campaignPath.waitPeriod)
        }
        repository.savePath(campaignPath)
        sdkInstance.logger.log {
            "$tag onPrimaryNodeMatched() : primary node reset completed"
        }
    }

    /**
     * Schedules a background job to evaluate a campaign at a later point in time, this is required
     * in case of hasNotExecuted. This will schedule a job but will force stop the job not started
     * yet if any.
     */
    fun scheduleHasNotProcessing(campaignId: String, duration: Long) {
        sdkInstance.logger.log {
            "$tag scheduleHasNotProcessing() : campaignId = $campaignId, duration = $duration"
        }
        try {
            sdkInstance.logger.log {
                "$tag scheduleHasNotProcessing() : job scheduled for $campaignId"
            }

            // The worker reads these keys to find the campaign, its module and the app instance.
            val data = Data.Builder()
                .putString("campaign_id", campaignId)
                .putString("campaign_module", module.toString())
                .putString("moe_app_id", sdkInstance.config.appId)
                .build()
            val request =
                OneTimeWorkRequest.Builder(CampaignEvaluationWorker::class.java)
                    .setInitialDelay(duration, TimeUnit.MILLISECONDS)
                    .addTag(
                        TriggerUtils.getCampaignUniqueId(sdkInstance, campaignId)
                    )
                    .setInputData(data)
                    .build()
            // The unique work name is the campaign id and the policy is REPLACE, so a later
            // primary match cancels a job that has not started yet and restarts the wait. Each
            // campaign has at most one pending hasNotExecuted job.
            WorkManager.getInstance(context)
                .enqueueUniqueWork(campaignId, ExistingWorkPolicy.REPLACE, request)
        } catch (e: Throwable) {
            sdkInstance.logger.log(level = 1, throwable = e) {
                "$tag scheduleHasNotProcessing() : "
            }
        }
    }

    /**
     * Initialises the cache corresponding to the module for which recording is requested & evaluates
     * if there are pending events or campaign.
     */
    fun onSdkInitialised() {
        sdkInstance.taskManager.submit(
            Job("TAG_TRG_EVL_MODULE_INITIALISATION", false) {
                try {
                    sdkInstance.logger.log {
                        "$tag onSdkInitialised() : $module"
                    }
                    val pathRepository =
                        TriggerRegistry.getRepository(context, sdkInstance)
                    val paths = pathRepository.getPaths(module)
                    val alteDor = AlteDor(sdkInstance)
                    // Keeps insertion order and drops duplicates, so each campaign is reported
                    // once.
                    val campaignsToBeInvalidated = linkedSetOf<String>()
                    for (path in paths) {
                        sdkInstance.logger.log {
                            "$tag onSdkInitialised() : processing $path"
                        }
                        // Reset the path if its secondary path has expired, then add it to cache.
                        if (alteDor.hasCampaignSecondaryPathExpired(path)) {
                            sdkInstance.logger.log {
                                "$tag onSdkInitialised() : secondary path expired"
                            }
                            campaignsToBeInvalidated.add(path.campaignId)
                            // The reset happens before caching, so the cache holds the reset path
                            // and not the expired one.
                            resetCampaignPath(path)
                        }
                        repository.addCacheForCampaignPath(path)
                    }
                    // The module is marked available before failure notification and pending
                    // replay, so replayed items are evaluated instead of re-queued.
                    repository.updateEvaluationPathAvailableStatus(
                        module, true
                    )
                    if (campaignsToBeInvalidated.isNotEmpty()) {
                        repository.notifyCampaignEvaluationFailed(
                            module,
                            CampaignFailureReason.SECONDARY_PATH_TIME_EXPIRED,
                            campaignsToBeInvalidated
                        )
                    }
                    evaluatePendingEventsAndCampaigns()
                    sdkInstance.logger.log {
                        "$tag onSdkInitialised() : initialisation setup for $module completed"
                    }
                } catch (e: Throwable) {
                    sdkInstance.logger.log(level = 1, throwable = e) {
                        "$tag onSdkInitialised() : "
                    }
                }
            }
        )
    }

    /**
     * Evaluates the primary conditions & returns a pair containing:
     *      1. campaignIds that are fully evaluated and
     *      2. campaign Id for which only the partial condition is available. such campaigns are required
     * for further processing by the customer.
     */
    @InternalApi
    fun evaluatePrimaryConditions(event: Event, payload: CampaignPayload):
            Pair<MutableMap<String, Event>, MutableMap<String, CampaignPayload>> {
        sdkInstance.logger.log { "$tag processEventForPrimaryCondition() : " }
        val callbackMapForPrimarySuccess = mutableMapOf<String, Event>()
        val campaignIdsWithPartialMatches = mutableMapOf<String, CampaignPayload>()
        val pathHelper = CampaignPathHelper(sdkInstance)
        val campaignIds = repository.getCampaignsForPrimaryEvent(module, payload.eventName)

        sdkInstance.logger.log { "$tag processEventForPrimaryCondition() : processing primary campaigns " }
        // There is no entry in the map, that means that no campaigns are available for this event.
        for (campaignId in campaignIds) {
            sdkInstance.logger.log {
                "$tag processEventForPrimaryCondition() : campaignId = $campaignId"
            }
            val campaignPath = repository.getCampaignPath(module, campaignId)
            if (campaignPath == null) {
                continue
            }
            val (match, conditionSatisfied) = pathHelper.evaluateForPrimary(
                campaignPath.path,
                payload
            )
            // A satisfied condition only marks the campaign as partially matched. Full success
            // comes from evaluateCampaignAndResetPathIfRequired below, which requires every node
            // of the path to be hit.
            if (conditionSatisfied) {
                /*
                    Even if the primary condition is met for all the events in the trigger.
                    We can deem the campaign as processed only when all the nodes for this campaign is hit
                 */
                campaignIdsWithPartialMatches[campaignId] = payload
            }
            // A match means a node was marked, so the whole campaign is evaluated.
            if (match) {
                sdkInstance.logger.log {
                    "$tag processEventForPrimaryCondition() : node marked"
                }
                val result = evaluateCampaignAndResetPathIfRequired(
                    campaignPath,
                    EvaluationTriggerPoint.EVENT_PERFORMED
                )
                if (result) {
                    sdkInstance.logger.log {
                        "$tag processEventForPrimaryCondition() : campaign evaluation success"
                    }
                    callbackMapForPrimarySuccess[campaignId] = event
                } else {
                    sdkInstance.logger.log {
                        "$tag processEventForPrimaryCondition() : campaign evaluation failed"
                    }
                    // Records the event, timestamp and node marks on the path and persists them.
                    // This runs only when the full evaluation did not succeed, because on success
                    // the path has already been reset.
                    onPrimaryNodeMatched(campaignPath, event, payload)
                }
            }
        }
        return Pair(callbackMapForPrimarySuccess, campaignIdsWithPartialMatches)
    }

    /**
     * Evaluates the secondary conditions & returns a pair containing:
     * 1. campaignIds that are fully evaluated and
     * 2. campaign Id for which only the partial condition is available. such campaigns are required
     * for further processing by the customer.
     */
    @InternalApi
    fun evaluateSecondaryConditions(payload: CampaignPayload):
            Pair<MutableMap<String, Event>, MutableMap<String, CampaignPayload>> {
        sdkInstance.logger.log { "$tag processEventForSecondaryCondition() : " }
        val callbackMap = mutableMapOf<String, Event>()
        val campaignWithPartialMatch = mutableMapOf<String, CampaignPayload>()
        val pathHelper = CampaignPathHelper(sdkInstance)
        // There is no entry in the map, that means that no campaigns are available for this event.
        val campaignIds = repository.getCampaignsForSecondaryEvent(module, payload.eventName)
        for (campaignId in campaignIds) {
            sdkInstance.logger.log {
                "$tag processEventForSecondaryCondition() : campaignId = $campaignId"
            }
            val campaignPath = repository.getCampaignPath(module, campaignId)
            if (campaignPath == null) {
                continue
            }
            val (match, conditionSatisfied) = pathHelper.evaluateForSecondary(
                campaignPath.path,
                payload
            )
            if (conditionSatisfied) {
                // Even if the secondary condition satisfies for all the events in the trigger.
                // If primary log is not completed we must not notify the implementor
                campaignWithPartialMatch[campaignId] = payload
            }
            if (match) {
                sdkInstance.logger.log { "$tag processEventForSecondaryCondition() : secondary nodes marked" }
                val result = evaluateCampaignAndResetPathIfRequired(
                    campaignPath,
                    EvaluationTriggerPoint.EVENT_PERFORMED
                )
                if (result) {
                    sdkInstance.logger.log { "$tag processEventForSecondaryCondition() : campaign evaluation success" }
                    // Reports the event saved by the primary match, not the current payload. A
                    // campaign whose path holds no recorded event is evaluated but not reported.
                    campaignPath.event?.let { callbackMap[campaignId] = it }
                } else {
                    // Not complete yet, so the secondary marks are persisted for the next event.
                    sdkInstance.logger.log { "$tag processEventForSecondaryCondition() : will save the path" }
                    TriggerRegistry.getRepository(context, sdkInstance)
                        .savePath(campaignPath)
                }
            }
        }
        return Pair(callbackMap, campaignWithPartialMatch)
    }

    /**
     * Evaluates the provided campaign for the provided evaluation point. Depending on the individual
     * operation this method can lead to the path being reset, stopped or just continue without any
     * changes to the path.
     */
    @InternalApi
    fun evaluateCampaignAndResetPathIfRequired(
        campaignPath: CampaignPathInfo,
        evaluationTriggerPoint: EvaluationTriggerPoint
    ): Boolean {
        sdkInstance.logger.log {
            "$tag evaluateCampaignAndResetPathIfRequired() : $campaignPath, $evaluationTriggerPoint"
        }
        when (AlteDor(sdkInstance).evaluateCampaign(
            evaluationTriggerPoint, campaignPath)
        ) {
            EvaluationResult.SUCCESS -> {
                sdkInstance.logger.log {
                    "$tag evaluateCampaignAndResetPathIfRequired() : success"
                }
                // Resetting on success lets the campaign trigger again from the first node.
                // SUCCESS is the only result that returns true.
                resetCampaignPath(campaignPath)
                return true
            }
            EvaluationResult.PATH_NOT_COMPLETED -> {
                sdkInstance.logger.log {
                    "$tag evaluateCampaignAndResetPathIfRequired() : path not completed"
                }
                return false
            }
            EvaluationResult.CAMPAIGN_EXPIRED -> {
                sdkInstance.logger.log {
                    "$tag evaluateCampaignAndResetPathIfRequired() : campaign expired"
                }
                // An expired campaign is removed entirely, then reported.
                deleteCampaignPath(campaignPath)
                repository.notifyCampaignEvaluationFailed(
                    module, CampaignFailureReason.CAMPAIGN_EXPIRED, setOf(campaignPath.campaignId)
                )
                return false
            }
            EvaluationResult.SECONDARY_PATH_EXPIRED -> {
                sdkInstance.logger.log {
                    "$tag evaluateCampaignAndResetPathIfRequired() : path expired"
                }
                // A secondary window that ran out keeps the campaign but starts its path over.
                resetCampaignPath(campaignPath)
                repository.notifyCampaignEvaluationFailed(
                    module,
                    CampaignFailureReason.SECONDARY_PATH_TIME_EXPIRED,
                    setOf(campaignPath.campaignId)
                )
                return false
            }
        }
    }
}
