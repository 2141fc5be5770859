package app.database

import app.db.entities.CrashDataEntity
import app.db.entities.SyncedCrashEntity
import model.CrashData

/**
 * The crash tracker's store: crashes waiting to be sent and traces of crashes already sent.
 */
internal interface CrashTrackerRepository {

    fun getCrashData(limit: Int): List<CrashData>

    fun deleteExpiredSyncedCrashes(expiry: Long): Boolean

    fun isCrashSynced(crashHash: String): Boolean

    fun deleteAllSyncedCrashes(): Boolean

    fun isCrashDataSaved(crashStackTrace: String): Boolean

    fun storeSyncedCrashData(syncedCrashEntity: SyncedCrashEntity): Boolean

    fun saveCrashData(crashDataEntity: CrashDataEntity): Boolean

    fun deleteCrashData(crashDataEntities: List<CrashDataEntity>): Int

    fun deleteAllCrashData(): Boolean
}
