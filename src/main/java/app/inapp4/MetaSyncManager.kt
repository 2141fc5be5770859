/*
 * Keeps in-app meta data in step with the server and tracks whether a sync has run and whether the
 * last one succeeded. syncMeta is the entry point and runs under one lock. An IMMEDIATE request
 * carrying user state is compared with the cached uid and identities and synced only if they
 * differ. Any other request syncs only when isServerSyncRequired allows it, after reloading
 * identities from MetaDataProvider. performMetaSync updates and commits storage and notifies the
 * triggered in-app handler. It then drains queued IMMEDIATE requests one at a time through
 * triggerPendingSync. The flags metaSynced, lastSyncSucceeded and syncInProgress are shared by all
 * these paths.
 */
package app.inapp4

import android.content.Context
import app.data.SyncType
import app.device.androidId
import app.device.TimeUtils.getCurrentTimeSeconds as nowInSeconds
import app.device.osVersion
import model.InAppEvent
import nortavan.MetaState
import app.profile.asProfileIds
import org.json.JSONObject
import app.request.queryParamsFrom
import app.request.queryParamsFromUserState
import app.sdk.SdkInstance
import app.sync.ServerSyncException
import app.sync.SyncSkippedException
import app.nortavan.NortaVanEventHelper
import core.device.MetaDataProvider
import user.state.UserStateData
import app.inapp4.InAppSdkRegistry as InAppHelper
import app.inapp4.InAppUtils.getCurrentInAppContext

internal class MetaSyncManager(private val sdkInstance: SdkInstance) {

    private val logTag = "InApp_9.4.0_MetaSyncManager"
    /**
     * Set true after every attempt, success or failure, and whenever triggerPendingSync finds the
     * queue empty; only setMetaSynced and resetMetaSyncStatus2 clear it.
     */
    private var metaSynced = false
    /**
     * Outcome of the latest performMetaSync; with metaSynced it separates a failed (pending) sync
     * from a succeeded one.
     */
    private var lastSyncSucceeded = false
    /**
     * Cached uid and identities of the last user synced on the identity path or reloaded in
     * fetchIdentitiesAndSync, compared by identitiesChanged to skip redundant IMMEDIATE syncs.
     */
    private var userUid: String? = null
    /**
     * True from the start of performMetaSync until finishSync or an empty queue clears it; while
     * set, IMMEDIATE requests are queued instead of run.
     */
    private var syncInProgress = false
    /**
     * Holds the meta state read before the last successful update; never reset, so it stays null
     * only until the first success.
     */
    private var lastMetaState: MetaState? = null
    /**
     * Guards syncMeta; JVM monitors are reentrant, so the nested syncMeta call from
     * triggerPendingSync on the same thread does not deadlock.
     */
    private val lock = Any()
    /**
     * Starts as an empty map but resetMetaSyncStatus2 sets it to null: a request whose state
     * yields null identities counts as changed before a reset, and as unchanged after one if its
     * uid is null too.
     */
    private var userIdentities: Map<String, String>? = mapOf()
    /**
     * FIFO of IMMEDIATE requests that arrived while a sync was in progress, drained from the front
     * by triggerPendingSync.
     */
    private val pendingImmediateSyncs: MutableList<UserStateData> = mutableListOf()

    fun setMetaSynced(isSynced: Boolean) {
        metaSynced = isSynced
    }

    /**
     * True when the uid or the identities map from the user state differs from the given values;
     * maps compare by entries, so the same pairs in another order are equal, and a null
     * userStateData counts as unchanged only when uid and identities are both null.
     */
    fun identitiesChanged(
        uid: String?,
        userIdentities: Map<String, String>?,
        userStateData: UserStateData?
    ): Boolean {
        val existingUserIdentities = userStateData?.data?.getMapOrNull<String, String>("identities")
        val existingUserUid = userStateData?.data?.getStringOrNull("uid")

        return if (existingUserUid != uid || existingUserIdentities != userIdentities) {
            true
        } else false
    }

    /**
     * Each outcome ends in finishSync and a callback, and the finally block then hands control to
     * triggerPendingSync, so queued requests run even after a failure.
     */
    private fun performMetaSync(
        context: Context,
        userIdentities: JSONObject,
        onMetaSyncSuccess: (context: Context) -> Unit,
        onMetaSyncFailed: (context: Context) -> Unit
    ) {
        try {
            sdkInstance.logger.log { "$logTag syncMeta() :  identifiers: $userIdentities " }

            syncInProgress = true

            val metaStorage = InAppHelper.getMetaStorage(context, sdkInstance)

            // Read before updateMetaState, so the pre-update value is what lastMetaState records
            // on success.
            val metaState = metaStorage.getMetaState()
            metaStorage.updateMetaState(
                context.androidId(),
                context.osVersion(),
                MetaDataProvider.getDeviceIdentifiers(context, sdkInstance).asProfileIds(),
                userIdentities,
                metaState
            )
            // Clearing and committing run only after updateMetaState returns; if it throws,
            // control jumps to the catch and neither step runs.
            metaStorage.clearPendingData()

            metaStorage.commitSync()
            InAppHelper.getTriggeredInAppHandler(context, sdkInstance).onMetaSyncCompleted2()

            lastSyncSucceeded = true
            // finishSync clears syncInProgress before the finally block, so the queued request
            // passed back into syncMeta runs instead of being queued again.
            finishSync()
            lastMetaState = metaState
            onMetaSyncSuccess(context)
        }catch (t: Throwable) {
            // Only a server failure is also tracked as an event; a skipped sync and other errors
            // are just logged.
            when(t) {
                is ServerSyncException -> {
                    sdkInstance.logger.log(1, t) { "$logTag syncMeta() : Meta Sync API Failed" }
                    NortaVanEventHelper.trackNortaVanEvent(
                        sdkInstance = sdkInstance,
                        nortaVanEventTrackingData = InAppEvent(
                            "TEST_INAPP_META_SYNC_FAIL",
                            contextAttributes = getCurrentInAppContext(sdkInstance)
                        )
                    )
                }
                is SyncSkippedException -> {
                    sdkInstance.logger.log(1) { "$logTag syncMeta() : Account or SDK Disabled." }
                }
                else -> {
                    sdkInstance.logger.log(1, t) { "$logTag syncMeta() : " }
                }
            }
            // A failure still marks meta as synced through finishSync; isMetaSyncPending is what
            // reports it.
            lastSyncSucceeded = false
            finishSync()
            onMetaSyncFailed(context)
        }finally {
            // IMMEDIATE is passed whatever type started this sync, since queued entries are all
            // IMMEDIATE requests.
            triggerPendingSync(
                context, SyncType.IMMEDIATE, onMetaSyncSuccess, onMetaSyncFailed
            )
        }
    }

    fun syncMeta(
        context: Context,
        syncType: SyncType,
        userStateData: UserStateData? = null,
        onMetaSyncSuccess: (context: Context) -> Unit,
        onMetaSyncFailed: (context: Context) -> Unit,
    ) {
        synchronized(lock) {
            sdkInstance.logger.log { "$logTag syncMeta() : $userStateData, syncType: $syncType" }
            // IMMEDIATE without user state falls through to the interval check like any other
            // type.
            if (syncType == SyncType.IMMEDIATE && userStateData != null) {
                if (syncInProgress) {
                    sdkInstance.logger.log(4) {
                        "$logTag syncMeta(): Sync already in progress, adding to pendingImmediateSyncs"
                    }
                    pendingImmediateSyncs.add(userStateData)
                    sdkInstance.logger.log(4) {
                        "$logTag syncMeta(): pendingImmediateSyncs: ${pendingImmediateSyncs.size}"
                    }
                    // The queued request later runs with the callbacks of the sync then in
                    // progress, not these ones.
                    return@synchronized
                }

                if (!identitiesChanged(
                        uid = userUid, userIdentities = userIdentities,
                        userStateData = userStateData
                    )
                ) {
                    sdkInstance.logger.log(4) {
                        "$logTag syncMeta(): user identifiers are unchanged, cancelling sync with $syncType"
                    }
                    // Even with no sync, this runs the next queued request or, if none, clears
                    // syncInProgress and marks meta synced.
                    triggerPendingSync(
                        context, syncType, onMetaSyncSuccess, onMetaSyncFailed
                    )
                } else {
                    // The cache is updated before syncing, so after a failure a repeat of the same
                    // request is skipped as unchanged.
                    userUid = userStateData.data?.getStringOrNull("uid")
                    userIdentities = userStateData.data?.getMapOrNull<String, String>("identities")
                    performMetaSync(
                        context,
                        queryParamsFromUserState(userStateData),
                        onMetaSyncSuccess,
                        onMetaSyncFailed
                    )
                }
            } else {
                sdkInstance.logger.log { "$logTag syncMeta() : will try syncing meta" }
                val metaStorage = InAppHelper.getMetaStorage(context, sdkInstance)
                val metaState = metaStorage.getMetaState()
                // Example: last sync at 1000, interval 3600, now 4700 gives 4600 < 4700, so a sync
                // runs; at exactly 4600 it would not, unless the last attempt failed or the meta
                // state changed.
                if (isServerSyncRequired(
                        lastSyncTime = metaStorage.getLastSyncTime(),
                        currentTime = nowInSeconds(),
                        syncInterval = metaStorage.getSyncInterval(),
                        metaSyncSucceeded = isMetaSyncSucceeded(),
                        metaState = metaState
                    )
                ) {
                    // When no sync is needed nothing runs and neither callback is invoked.
                    fetchIdentitiesAndSync(context, onMetaSyncSuccess, onMetaSyncFailed)
                }
            }
        }
    }

    /**
     * Pops the oldest queued request and recurses into syncMeta, so n entries are drained by n
     * nested calls on one thread; errors are logged and swallowed.
     */
    private fun triggerPendingSync(
        context: Context,
        syncType: SyncType,
        onMetaSyncSuccess: (context: Context) -> Unit,
        onMetaSyncFailed: (context: Context) -> Unit,
    ) {
        try {
            sdkInstance.logger.log {
                "$logTag triggerPendingSync(): pendingImmediateSyncs: ${pendingImmediateSyncs.size}"
            }
            if (pendingImmediateSyncs.isNotEmpty()) {
                syncMeta(
                    context,
                    syncType,
                    pendingImmediateSyncs.removeAt(0),
                    onMetaSyncSuccess,
                    onMetaSyncFailed
                )
            } else {
                syncInProgress = false
                metaSynced = true
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$logTag triggerPendingSync(): " }
        }
    }

    /**
     * Overwrites the cached uid and identities, so later IMMEDIATE requests are compared against
     * these freshly read values.
     */
    private fun fetchIdentitiesAndSync(
        context: Context,
        onMetaSyncSuccess: (context: Context) -> Unit,
        onMetaSyncFailed: (context: Context) -> Unit,
    ) {
        sdkInstance.logger.log(4) { "$logTag fetchUserIdentitiesAndSyncMeta():" }
        userIdentities = MetaDataProvider.getUserIdentities(context, sdkInstance)
        userUid = MetaDataProvider.getUserUid(context, sdkInstance)
        sdkInstance.logger.log(4) {
            "$logTag fetchUserIdentitiesAndSyncMeta(): user identity: $userIdentities, uid: $userUid"
        }
        performMetaSync(
            context,
            queryParamsFrom(userUid, userIdentities, null),
            onMetaSyncSuccess,
            onMetaSyncFailed
        )
    }

    fun isMetaSynced(): Boolean {
        return metaSynced
    }

    /**
     * True when an attempt has finished but the latest one failed.
     */
    fun isMetaSyncPending(): Boolean {
        return metaSynced && !lastSyncSucceeded
    }

    fun isMetaSyncSucceeded(): Boolean {
        return metaSynced && lastSyncSucceeded
    }

    /**
     * lastMetaState is read from the field, not passed in; any one of the three conditions is
     * enough.
     */
    private fun isServerSyncRequired(
        lastSyncTime: Long,
        currentTime: Long,
        syncInterval: Long,
        metaSyncSucceeded: Boolean,
        metaState: MetaState?
    ): Boolean {
        sdkInstance.logger.log(4) { "$logTag isServerSyncRequired(): " }
        return !metaSyncSucceeded || lastSyncTime + syncInterval < currentTime || lastMetaState != metaState
    }

    private fun finishSync() {
        syncInProgress = false
        metaSynced = true
    }

    /**
     * Leaves syncInProgress, the pending queue and lastMetaState as they are.
     */
    fun resetMetaSyncStatus2() {
        sdkInstance.logger.log { "$logTag resetMetaSyncStatus() : Reset InApp Meta sync status" }
        metaSynced = false
        lastSyncSucceeded = false
        userUid = null
        userIdentities = null
    }
}
