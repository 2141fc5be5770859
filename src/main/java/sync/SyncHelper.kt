package sync

import android.content.Context
import app.async.Job
import app.sdk.SdkInstance
import app.sync2.DataSyncManager
import app.sync2.TriggerPoint
import core.device.AnalyticsController

/**
 * Batches and sends an instance's data outside the scheduled syncs.
 */
internal object SyncHelper {

    /**
     * Turns the stored events and device attributes into batches now, so they keep the user they
     * were tracked for.
     */
    @JvmStatic
    fun batchData(context: Context, sdkInstance: SdkInstance) {
        AnalyticsController.getBatchHelper(sdkInstance).createAndSaveBatches(
            context,
            AnalyticsController.getStorageController(context, sdkInstance).getSession(),
            false
        )
    }

    /**
     * Sends the batches in the background; [force] also sends an empty batch when nothing is stored.
     */
    @JvmStatic
    fun syncData(context: Context, sdkInstance: SdkInstance, syncType: SyncType, force: Boolean) {
        sdkInstance.taskManager.execute(Job("SYNC_$syncType", true) {
            DataSyncManager.syncData(
                context,
                sdkInstance,
                if (syncType == SyncType.LOGOUT) TriggerPoint.LOGOUT else TriggerPoint.USER_IDENTITY,
                force
            )
        })
    }
}
