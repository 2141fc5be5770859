/*
 * Runs under WorkManager. It reads the sync type and trigger point from the input data, syncs each
 * registered instance in turn, and reports success only when every instance synced; otherwise it
 * asks for a retry.
 */
package com.moengage.core.internal.data.reports.work

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.sync2.DataSyncManager
import app.sync2.SyncHandler
import app.sync2.TriggerPoint
import core.device.SdkInstanceRegistry

/**
 * The scheduled data sync: sends every instance's batches, then schedules the next periodic sync
 * when this one was periodic.
 */
class DataSyncWorker(context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {

    override fun doWork(): Result {
        // Without a sync_type, the worker fails without syncing anything.
        val syncType = inputData.getString("sync_type") ?: return Result.failure()
        // An unknown trigger_point name throws from valueOf.
        val triggerPoint = inputData.getString("trigger_point")?.let(TriggerPoint::valueOf) ?: TriggerPoint.APP_BACKGROUND
        var isSynced = true
        SdkInstanceRegistry.allInstances().values.forEach {
            // Calling syncData first means later instances still sync after an earlier one fails.
            isSynced = DataSyncManager.syncData(applicationContext, it, triggerPoint, false) && isSynced
        }
        if (syncType == "SYNC_TYPE_PERIODIC_BACKGROUND_SYNC") {
            SyncHandler().scheduleBackgroundSyncIfRequired(applicationContext, syncType)
        }
        return if (isSynced) Result.success() else Result.retry()
    }
}
