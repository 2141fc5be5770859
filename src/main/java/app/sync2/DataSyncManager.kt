/*
 * syncData holds the object's lock for the whole call, so concurrent syncs of any instance run one
 * after another. Each pass reads at most 100 stored batches and posts them one request each. It
 * stops early with false when the instance or its sync flag is disabled, when a response is not a
 * success, or when anything throws. A failed batch gets its retry count raised and stays stored.
 */
package app.sync2

import android.content.Context
import app.device.NetworkRequestUtils
import app.device.isEnabled
import app.sdk.SdkInstance
import batch.BatchPayload
import batch.ReportSyncMeta
import core.device.AnalyticsController
import network.data.ReportAddPayload
import network.data.VerifyRequest
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * Sends an instance's stored batches to the server.
 */
internal object DataSyncManager {

    private const val TAG = "Core_DataSyncManager"

    /**
     * Sent batches are deleted, so each read returns the next ones: 250 stored batches take reads
     * of 100, 100 and 50, then a fourth read that finds none and returns true.
     */
    private const val BATCHES_PER_PASS = 100

    /**
     * Batches the pending data, then sends the stored batches oldest first; a sent batch is
     * deleted, and the first failure stops the sync with the rest kept for the next one.
     * Returns true when every batch was sent.
     */
    @JvmStatic
    fun syncData(
        context: Context,
        sdkInstance: SdkInstance,
        triggerPoint: TriggerPoint,
        shouldCreateBatchWithEmptyDataPoint: Boolean
    ): Boolean {
        // Holding the lock means two callers can't read and post the same stored batch at the same
        // time.
        synchronized(this) {
            try {
                sdkInstance.logger.log { "$TAG syncData() : trigger point $triggerPoint" }
                if (!sdkInstance.isEnabled() || !sdkInstance.config.syncFlags.enabled) return false
                val repository = AnalyticsController.getStorageController(context, sdkInstance)
                // Pending data is batched before the first read, so batches made here are sent in
                // this same sync.
                AnalyticsController.getBatchHelper(sdkInstance).createAndSaveBatches(context, repository.getSession(), shouldCreateBatchWithEmptyDataPoint)
                val apiRepository = AnalyticsController.getApiRepository(context, sdkInstance)
                while (true) {
                    val batches = repository.getBatches(BATCHES_PER_PASS)
                    if (batches.isEmpty()) return true
                    for (batch in batches) {
                        // The device section is sent as stored: its attribute values can't be decoded.
                        val stored = BatchSettings.getJson().parseToJsonElement(batch.batchData).jsonObject
                        // Everything but "device" is decoded into BatchPayload; a batch that fails
                        // to parse or decode throws and ends the sync in the catch below.
                        val payload = BatchSettings.getJson()
                            .decodeFromJsonElement(BatchPayload.serializer(), JsonObject(stored - "device"))
                        val response = apiRepository.verifyDevice(
                            VerifyRequest(
                                NetworkRequestUtils.getConfigRequest(context, sdkInstance),
                                UUID.randomUUID().toString(),
                                ReportAddPayload(
                                    payload.viewSeq,
                                    payload.view,
                                    ReportSyncMeta(payload.batchMeta, stored["device"] as? JsonObject),
                                    payload.identifier,
                                    NetworkRequestUtils.getQueryParamsMap(context, sdkInstance).build()
                                )
                            )
                        )
                        if (!response.isSuccess) {
                            sdkInstance.logger.log(2) { "$TAG syncData() : batch not sent, code ${response.responseCode}" }
                            // The batch stays stored with one more retry counted, and the batches
                            // after it are left untried.
                            repository.updateBatch(batch.copy(retryCount = batch.retryCount + 1))
                            return false
                        }
                        repository.deleteBatch(batch)
                    }
                }
            } catch (t: Throwable) {
                // Batches not yet deleted stay stored for the next sync.
                sdkInstance.logger.log(1, t) { "$TAG syncData() : " }
                return false
            }
        }
    }
}
