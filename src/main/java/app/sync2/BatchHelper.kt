/*
 * Turns stored data points and device attributes into size-limited batch payloads and saves them.
 * createAndSaveBatches holds a lock and repeatedly reads stored items, asking for 100 of each
 * kind, and passes them to createBatchesForDataPoints. That method calls createBatches, which
 * builds payloads with createBatch, encodes them with BatchSettings' Json and trims trailing items
 * until the encoded size fits MAX_BATCH_SIZE. A fitting batch is written under the next batch
 * number and its source rows are deleted. A single item too big to send alone is deleted without
 * being written. The stored last batch number and app version code decide what metadata the next
 * batch carries.
 */
package app.sync2

import batch.BatchMetaData
import batch.BatchPayload
import batch.BatchSession
import batch.Device
import batch.DeviceAttributeDataPoint
import batch.Identifiers
import batch.ViewInfo
import app.batch.hasAnyPayload
import app.batch.BatchCreationMeta
import app.db.entities.DataPointEntity
import app.device.DeviceUtils
import app.device.TimeUtils
import app.device.getUserStorage
import app.device.withMappedName
import app.global.AppMetaProvider
import integration.IntegrationType
import app.sdk.AppMeta
import app.sdk.ModuleInfo
import app.sdk.SdkInstance
import app.session.Session
import app.session.isValidSource
import app.session.toSourceInfo
import core.device.LocalRepository
import app.util.getSizeInBytes
import core.device.AnalyticsController
import core.device.MetaDataProvider
import app.core.init.InitModuleRegistry
import network.data.DeviceTrackingPreference
import android.content.Context
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread

/**
 * Every storage access goes through getUserStorage for the one sdkInstance given here.
 */
internal class BatchHelper(
    val sdkInstance: SdkInstance,
) {
    private val logTag = "Core_BatchHelper"
    /**
     * Only createAndSaveBatches synchronizes on this, so concurrent calls on one instance run one
     * after another.
     */
    private val lock = Any()

    /**
     * Builds one payload from exactly the given inputs without checking its size; createBatches
     * does the size check and may call this several times. Each data point's details must decode
     * as a ViewInfo, or the exception reaches createAndSaveBatches' catch.
     */
    fun createBatch(
        context: Context,
        dataPoints: List<DataPointEntity>,
        session: Session?,
        deviceAttributes: List<DeviceAttributeDataPoint>
    ): BatchPayload {
        val storage = getUserStorage(sdkInstance, context)
        // Compares the current app versionCode with the stored one; any difference adds migration
        // and SDK metadata to this batch.
        val isAppVersionChanged = isSdkIdentifierChanged(
            AppMetaProvider.getAppMeta(context).versionCode,
            storage.getAppVersionCode()
        )
        val viewInfoList = dataPoints
            .map {
                Json.decodeFromString(ViewInfo.serializer(), it.details)
            }
        val viewSeq = viewInfoList.size
        val event = viewInfoList
        val batchId = DeviceUtils.generateBatchId()
        val timeString = TimeUtils.getCurrentTimeString()
        // Only reads the last stored number, so repeated calls from createBatches all get the same
        // value; it is stored later, in createBatchesForDataPoints.
        val initVersion = getNextBatchNumber(storage)
        // Sends the session source as a one-element list only when it is valid; otherwise sends an
        // empty list.
        val sessionInitiationType =
            session?.source?.takeIf { it.isValidSource() }?.let { listOf(it.toSourceInfo()) } ?: emptyList()
        val batchSession =
            session?.let { BatchSession(sessionId = it.sessionId, startTime = it.startTime) }
        val batchDataTrackingWalk = if (storage.userDataSettings.isEnabled) {
            DeviceTrackingPreference(isDataTrackingOptedIn = false)
        } else null
        // Computed only after a version change; an empty map becomes null, and BatchSettings' Json
        // then omits the field.
        val featureAdoption = if (isAppVersionChanged) {
            createModulesMeta(
                DeviceUtils.getIntegratedModules(),
                AppMetaProvider.getAppMeta(context)
            ).takeIf { it.isNotEmpty() }
        } else null
        // Unlike the two version-dependent fields, this is sent with every batch whenever the
        // registry has entries.
        val moduleMeta = AnalyticsController.getMetaRegistry(sdkInstance).getMetas().takeIf { it.isNotEmpty() }
        val featureAdoptionX = if (isAppVersionChanged) {
            // Passes the stored (previous) version code first and the current one second.
            InitModuleRegistry.getInstance(context, sdkInstance)
                .getSdkMeta(storage.getAppVersionCode(), AppMetaProvider.getAppMeta(context).versionCode)
                .takeIf { it.isNotEmpty() }
        } else null
        val batchMeta = BatchMetaData(
            batchTime = batchId,
            timeZone = timeString,
            batchInitVersion = initVersion,
            sessionInitiationType = sessionInitiationType,
            session = batchSession,
            deviceTracking = batchDataTrackingWalk,
            appSdkMigration = featureAdoption,
            moduleMeta = moduleMeta,
            sdkMeta = featureAdoptionX
        )
        val identifiers = getBatchIdentifiers(context).takeIf { it.hasAnyPayload() }
        val hwmReport = if (deviceAttributes.isNotEmpty()) {
            Device(deviceAttributes)
        } else null
        return BatchPayload(
            viewSeq = viewSeq,
            view = event,
            batchMeta = batchMeta,
            identifier = identifiers,
            hwmReport = hwmReport
        )
    }

    /**
     * Returns false only when writing the batch or deleting its data points fails, which stops the
     * loop in createAndSaveBatches. For events [a, b, c] where c is too big alone, the first call
     * writes a and b. The next call gets [c], drops it, deletes it and returns true.
     */
    internal fun createBatchesForDataPoints(
        context: Context,
        session: Session?,
        events: List<DataPointEntity>,
        deviceAttributes: List<DeviceAttributeDataPoint>
    ): Boolean {
        val storage = getUserStorage(sdkInstance, context)
        val batchCreationMeta = createBatches(context, session, events, deviceAttributes)
        // Drop oversized items if any
        if (batchCreationMeta.droppedEventsList.isNotEmpty()) {
            sdkInstance.logger.log(2) {
                "$logTag createBatchesForDataPoints() : dropping event ${batchCreationMeta.droppedEventsList} due of size limitation"
            }
            storage.deleteDataPoints(batchCreationMeta.droppedEventsList)
            // A drop only happens once both lists are empty, so batchBase is null here and
            // returning early loses no batch.
            return true
        }
        if (batchCreationMeta.droppedAttributes.isNotEmpty()) {
            sdkInstance.logger.log(2) {
                "$logTag createBatchesForDataPoints() : dropping device attributes ${batchCreationMeta.droppedAttributes} due of size limitation"
            }
            storage.deleteDeviceAttributes(batchCreationMeta.droppedAttributes)
            return true
        }
        // Nothing batched, treat as no data (ignore)
        if (batchCreationMeta.batchBase == null) {
            // Reached only when the payload with no items at all is still over MAX_BATCH_SIZE.
            sdkInstance.logger.log { "$logTag createBatchesForDataPoints() : no data in this batch, will try next batch" }
            return true
        }
        sdkInstance.logger.log {
            "$logTag createBatchesForDataPoints() : storing batch number ${batchCreationMeta.batchBase.batchMeta.batchInitVersion}"
        }
        // The next createBatch reads this value through getNextBatchNumber.
        storage.storeBatchNumber(batchCreationMeta.batchBase.batchMeta.batchInitVersion)
        // Store the current app version code
        batchCreationMeta.batchBase.batchMeta.sdkMeta?.let {
            // Stored only when sdkMeta is non-null, that is, when the version changed and the
            // registry returned entries. Otherwise the next batch still sees a version change and
            // builds the migration metadata again.
            storage.storeAppVersionCode(AppMetaProvider.getAppMeta(context).versionCode)
        }
        val rowId = storage.writeBatch(
            batchId = -1,
            batch = batchCreationMeta.batchBase,
            retryCount = 0,
            trackingInfo = JsonArray(emptyList())
        )
        // The data points are not deleted on this path, so a later call batches them again.
        if (rowId == -1L) {
            sdkInstance.logger.log(1) { "$logTag createBatchesForDataPoints() : Error writing batch" }
            return false
        }
        storage.deleteDeviceAttributes(batchCreationMeta.batchedAttributes)
        storage.onBatchCreated()
        // By now the batch is already written and its attributes deleted; a -1L here stops the
        // outer loop.
        val deletedRows = storage.deleteDataPoints(batchCreationMeta.batchedEventsList)
        if (deletedRows == -1L) {
            sdkInstance.logger.log(1) { "$logTag createBatchesForDataPoints() : Error deleting data points" }
            return false
        }
        return true
    }

    // region : Create Batches
    fun createBatches(
        context: Context,
        session: Session?,
        events: List<DataPointEntity>,
        deviceAttributes: List<DeviceAttributeDataPoint>
    ): BatchCreationMeta {
        // Rebuilds the payload until its encoded size is at most MAX_BATCH_SIZE, trimming device
        // attributes from the end first and then events. Trimmed items stay in storage for later
        // calls. For 2 events and 1 attribute that are too big together, the loop drops the
        // attribute and then the second event. If the first event then fits, only that event is
        // returned as batched.
        var freshEvents = events
        var freshDeviceAttributes = deviceAttributes
        // Each call adds at most one item to these lists, because a drop empties both lists and
        // the check after the when then returns.
        val tooBigEvents = mutableListOf<DataPointEntity>()
        val tooBigDeviceAttributes = mutableListOf<DeviceAttributeDataPoint>()
        while (true) {
            val batch = createBatch(context, freshEvents, session, freshDeviceAttributes)
            // Measured on the BatchSettings encoding, where null fields are left out and take no
            // bytes.
            val jsonString = BatchSettings.getJson().encodeToString(BatchPayload.serializer(), batch)
            sdkInstance.logger.log { "$logTag getBatchData() : encoded batch: $jsonString" }
            val batchSize = getSizeInBytes(jsonString)
            sdkInstance.logger.log { "$logTag getBatchData() : batch size = $batchSize" }

            // The limit is inclusive: a payload of exactly 199680 bytes is accepted.
            if (batchSize <= BatchSettings.MAX_BATCH_SIZE) {
                sdkInstance.logger.log { "$logTag getBatchData() : valid batch size" }
                return BatchCreationMeta(
                    batchBase = batch,
                    droppedEventsList = tooBigEvents,
                    batchedEventsList = freshEvents,
                    droppedAttributes = tooBigDeviceAttributes,
                    batchedAttributes = freshDeviceAttributes
                )
            }
            when {
                // Only one event, too big to send alone
                freshEvents.size == 1 && freshDeviceAttributes.isEmpty() -> {
                    sdkInstance.logger.log { "$logTag getBatchData() : only event size is 1, dropping event" }
                    // Moves the lone event to the dropped list; the empty-lists check below then
                    // returns with a null batch.
                    tooBigEvents.addAll(freshEvents)
                    freshEvents = emptyList()
                }
                // Only one device attribute, too big to send alone
                freshDeviceAttributes.size == 1 && freshEvents.isEmpty() -> {
                    sdkInstance.logger.log { "$logTag getBatchData() : only device attribute size is 1, dropping device attribute" }
                    tooBigDeviceAttributes.addAll(freshDeviceAttributes)
                    freshDeviceAttributes = emptyList()
                }
                // Device attributes present, drop last and retry
                freshDeviceAttributes.isNotEmpty() -> {
                    sdkInstance.logger.log { "$logTag getBatchData() : dropping last device attribute from current batch" }
                    // Attributes are trimmed before any event, so events keep their place in a
                    // batch longest.
                    freshDeviceAttributes = freshDeviceAttributes.dropLast(1)
                }
                // Events present, drop last and retry
                freshEvents.isNotEmpty() -> {
                    sdkInstance.logger.log { "$logTag getBatchData() : dropping last event from current batch" }
                    freshEvents = freshEvents.dropLast(1)
                }
                // Should never reach here
                else -> {
                    // Only reachable when both lists were empty on entry and the bare payload is
                    // over the limit.
                    sdkInstance.logger.log(2) { "$logTag getBatchData() : unreachable code, dropping attribute for safer execution in next cycle" }
                     return BatchCreationMeta(
                         batchBase = null,
                         droppedEventsList = tooBigEvents,
                         batchedEventsList = freshEvents,
                         droppedAttributes = tooBigDeviceAttributes,
                         batchedAttributes = freshDeviceAttributes
                     )
                }
            }
            // Nothing left to batch after dropping oversized items
            if (freshEvents.isEmpty() && freshDeviceAttributes.isEmpty()) {
                return BatchCreationMeta(
                    batchBase = null,
                    droppedEventsList = tooBigEvents,
                    batchedEventsList = freshEvents,
                    droppedAttributes = tooBigDeviceAttributes,
                    batchedAttributes = freshDeviceAttributes
                )
            }
        }
    }
    // endregion

    fun getBatchIdentifiers(context: Context): Identifiers {
        val storage = getUserStorage(sdkInstance, context)
        // The Segment id is filled only when the integration partner is SEGMENT, and the mParticle
        // id only when it is M_PARTICLE; any other partner leaves both null.
        return Identifiers(
            aaid = MetaDataProvider.getAaid(context, sdkInstance),
            appInstanceId = MetaDataProvider.getAppInstanceId(context, sdkInstance),
            sessionAttributes = storage.getSessionAttributes(),
            segmentAnonymousId = if (sdkInstance.config.integrationPartner == IntegrationType.SEGMENT) {
                storage.getIntegrationId(IntegrationType.SEGMENT)
            } else {
                null
            },
            mParticleDeviceId = if (sdkInstance.config.integrationPartner == IntegrationType.M_PARTICLE) {
                storage.getIntegrationId(IntegrationType.M_PARTICLE)
            } else {
                null
            }
        )
    }

    /**
     * Create modules meta
     */
    @VisibleForTesting
    fun createModulesMeta(
        integratedModules: List<ModuleInfo>,
        appMeta: AppMeta
    ): Map<String, String> {
        // Excluded modules are removed first. If modules have the same mapped name, associate
        // keeps the last one.
        val list = integratedModules.filter { !it.isExcluded }.toMutableList()
        if (list.isNotEmpty()) {
            // The app entry is added only when at least one module remains, so an empty or fully
            // excluded input gives an empty map.
            list.add(ModuleInfo(BatchSettings.APP_MODULE_NAME, appMeta.versionName))
        }
        return list.associate {
            it.withMappedName(BatchSettings.sdkNameMappings).name to it.version
        }
    }

    /**
     * Stored items take priority; an empty batch is tried only when storage has neither data
     * points nor attributes and the flag is true. Any Throwable is logged and not rethrown.
     */
    @WorkerThread
    internal fun createAndSaveBatches(
        context: Context,
        session: Session?,
        shouldCreateBatchWithEmptyDataPoint: Boolean
    ) = synchronized(lock) {
        try {
            sdkInstance.logger.log {
                "${createAndSaveBatchesTag()} shouldCreateBatchWithEmptyDataPoint = $shouldCreateBatchWithEmptyDataPoint"
            }
            val storage = getUserStorage(sdkInstance, context)
            when {
                storage.hasDataPoints() || storage.hasDeviceAttributes() -> {
                    sdkInstance.logger.log { "${createAndSaveBatchesTag()} creating batch with data points" }
                    // With non-empty input, each true result comes after stored rows were deleted,
                    // either a dropped item or a written batch's items, so every pass reads new
                    // rows. The loop ends when both reads come back empty or a write or delete
                    // fails.
                    while(true) {
                        val persistedEvents = storage.getDataPoints(100)
                        val persistedAttributes = storage.getDeviceAttributes(100)
                        if (persistedEvents.isEmpty() && persistedAttributes.isEmpty()) break
                        val dataPointSyncComplete = createBatchesForDataPoints(context, session, persistedEvents, persistedAttributes)
                        if (dataPointSyncComplete) continue
                        sdkInstance.logger.log { "${createAndSaveBatchesTag()} need not to continue the loop" }
                        break
                    }
                }
                shouldCreateBatchWithEmptyDataPoint -> {
                    sdkInstance.logger.log { "${createAndSaveBatchesTag()} creating empty data point batch" }
                    createBatchesForDataPoints(context, session, emptyList(), emptyList())
                }
            }
            sdkInstance.logger.log { "${createAndSaveBatchesTag()} batch creation completed" }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { createAndSaveBatchesTag() }
        }
    }

    /**
     * A stored Long.MAX_VALUE counts as 0, so the number restarts at 1 instead of overflowing; a
     * stored 41 gives 42.
     */
    fun getNextBatchNumber(storage: LocalRepository) =
        (storage.getLastBatchNumber().takeIf { it != Long.MAX_VALUE } ?: 0L) + 1

    private fun createAndSaveBatchesTag() = "$logTag createAndSaveBatches() : "

    /**
     * Any difference counts as a change, including a lower current version.
     */
    @VisibleForTesting
    fun isSdkIdentifierChanged(
        currentSdkVersion: Int,
        initSdkVersion: Int
    ) = currentSdkVersion != initSdkVersion
}
