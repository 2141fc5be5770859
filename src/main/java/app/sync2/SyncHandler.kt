package app.sync2

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.async.Job
import app.batch.SyncMeta
import app.log.Logger
import app.utils.appBackgroundSyncInterval
import app.utils.areAnyAccountsEligibleForInstantSync
import app.utils.getPeriodicSyncInterval
import app.utils.isPeriodicSyncEnabled
import com.moengage.core.internal.data.reports.work.DataSyncWorker
import core.device.SdkInstanceRegistry
import java.util.concurrent.TimeUnit

internal class SyncHandler {

	private val tag: String = "Core_SyncHandler"

	private val lock = Any()

	fun instantAppCloseDataSync(context: Context) {
		Logger.print {
			"$tag instantAppCloseDataSync() : syncing data instantly, scheduling app close sync " +
					"not required"
		}
		// One job per registered instance, each on that instance's own task handler.
		SdkInstanceRegistry.allInstances().forEach {
			it.value.taskManager.submit(Job("TAG_APP_CLOSE_SYNC", true) {
				DataSyncManager.syncData(
					context.applicationContext,
					it.value,
					TriggerPoint.APP_BACKGROUND,
					false
				)
			})
		}
	}

	/**
	 * Called when the app is closed. Data is synced immediately if any instance is eligible
	 * for instant sync, otherwise the app close sync is scheduled. The periodic background
	 * sync is scheduled as well if required.
	 */
	fun onAppClose(context: Context) {
		// Serialises concurrent app-close calls; the other public methods take no lock.
		synchronized(lock) {
			Logger.print { "$tag onAppClose() : " }
			if (areAnyAccountsEligibleForInstantSync(SdkInstanceRegistry.allInstances())) {
				instantAppCloseDataSync(context)
			} else {
				scheduleAppCloseSync(context, "SYNC_TYPE_APP_BACKGROUND_SYNC")
			}
			// Runs whichever branch was taken above.
			scheduleBackgroundSyncIfRequired(context, "SYNC_TYPE_PERIODIC_BACKGROUND_SYNC")
		}
	}

	/**
	 * This will schedule app close sync (data seeding) based on the sync type provided
	 *
	 * This will be scheduled for the interval [SyncMeta.syncIntervalValue]
	 */
	fun scheduleAppCloseSync(context: Context, syncType: String) {
		Logger.print { "$tag scheduleAppCloseSync() : Sync Type - $syncType" }

		val syncMeta: SyncMeta? = when (syncType) {
			"SYNC_TYPE_APP_BACKGROUND_SYNC" -> {
				val interval = appBackgroundSyncInterval(SdkInstanceRegistry.allInstances())
				SyncMeta(
					syncIntervalValue = interval,
					syncTypeValue = "SYNC_TYPE_APP_BACKGROUND_SYNC",
					triggerPointValue = TriggerPoint.APP_BACKGROUND
				)
			}
			"SYNC_TYPE_APP_BACKGROUND_FALLBACK_SYNC" ->
				SyncMeta(
					syncIntervalValue = 20 * 60,
					syncTypeValue = "SYNC_TYPE_APP_BACKGROUND_FALLBACK_SYNC",
					triggerPointValue = TriggerPoint.APP_BACKGROUND_FALLBACK
				)
			else -> null
		}

		// An unknown sync type schedules nothing.
		syncMeta?.let { scheduleDataSending(context, it) }
	}

	/**
	 * This will schedule background sync (data seeding).
	 *
	 * This will be scheduled for the given interval [SyncMeta.syncIntervalValue]
	 */
	fun scheduleBackgroundSync(
		context: Context,
		syncInterval: Long,
		syncType: String
	) {
		Logger.print { "$tag scheduleBackgroundSync() : Scheduling background sync, type: $syncType" }
		val syncMeta = SyncMeta(
			syncIntervalValue = syncInterval,
			syncTypeValue = syncType,
			triggerPointValue = TriggerPoint.APP_BACKGROUND_PERIODIC_FLUSH
		)
		scheduleDataSending(context, syncMeta)
	}

	/**
	 * This will schedule background sync (data seeding) if the periodic sync is enabled for
	 * the instances
	 */
	fun scheduleBackgroundSyncIfRequired(context: Context, syncType: String) {
		Logger.print { "$tag scheduleBackgroundSyncIfRequired() : SyncType: $syncType" }
		val instances = SdkInstanceRegistry.allInstances()
		// Returns without cancelling any periodic work already enqueued.
		if (isPeriodicSyncEnabled(instances).not()) return
		val interval = instances.getPeriodicSyncInterval(syncType)
		scheduleBackgroundSync(context, interval, syncType)
	}

	/**
	 * This will enqueue the data synchronization task with the given [syncMeta].
	 *
	 * This is used to perform the data seeding
	 */
	fun scheduleDataSending(
		context: Context,
		syncMeta: SyncMeta
	) {
		try {
			Logger.print { "$tag scheduleDataSending() : Sync Meta $syncMeta" }
			val dataBuilder = Data.Builder()
				.putString("sync_type", syncMeta.syncTypeValue)
				.putString("trigger_point", syncMeta.triggerPointValue.name)

			// Extras are added after the two fixed keys, so an extra named "sync_type" or
			// "trigger_point" overrides them.
			if (syncMeta.extrasMap.isNotEmpty()) {
				dataBuilder.putAll(syncMeta.extrasMap)
			}

			OneTimeWorkRequest.Builder(DataSyncWorker::class.java)
				.addTag(syncMeta.syncTypeValue)
				.setConstraints(
					Constraints.Builder()
						.setRequiredNetworkType(NetworkType.CONNECTED)
						.build()
				)
				.setInitialDelay(syncMeta.syncIntervalValue, TimeUnit.SECONDS)
				.setInputData(dataBuilder.build())
				.build()
				.let {
					// REPLACE under a name equal to the sync type means a new request cancels a
					// pending one of the same type and restarts its delay, so repeated app closes
					// keep pushing that sync later. Different sync types never replace each other.
					WorkManager.getInstance(context)
						.enqueueUniqueWork(syncMeta.syncTypeValue, ExistingWorkPolicy.REPLACE, it)
				}

		} catch (e: Throwable) {
			Logger.print(1, e) { "$tag scheduleDataSending() : " }
		}
	}
}
