/*
 * Persists crash records and records of synced crashes in two tables of one database, reached
 * through the DataAccessor adapter. Rows are turned into entities, and entities into column
 * values, by an EntityMapper built from the same SdkInstance. getCrashData further converts those
 * entities to CrashData models. Every operation logs before it runs, catches any Throwable and
 * logs it at level 1, then reports failure through its return value (false, an empty list or a
 * partial count) instead of throwing. Cursors are closed in finally blocks on every path,
 * including early returns inside try.
 */
package app.database

import app.db.tables.CrashDataTable
import app.db.tables.SyncedCrashesTable
import app.sdk.SdkInstance
import app.db.entities.CrashDataEntity
import app.db.entities.SyncedCrashEntity
import model.CrashData
import database.DataAccessor
import database.QueryParams
import database.WhereClause
import android.content.Context
import android.database.Cursor

/**
 * Implements CrashTrackerRepository; the context is used only to build the mapper and is not kept
 * as a field.
 */
internal class CrashTrackerLocalRepository(
    context: Context,
    private val dataAccessor: DataAccessor,
    private val sdkInstance: SdkInstance,
) : CrashTrackerRepository {

    private val logTag = "Core_CrashTrackerLocalRepositoryImpl"

    /**
     * Converts between cursor rows or entities and column values; all reads and writes here share
     * it, so both directions use the same SdkInstance.
     */
    private val mapper = EntityMapper(context, sdkInstance)

    /**
     * Adapter fetched once at construction and reused; deleteExpiredSyncedCrashes fetches one
     * again from dataAccessor instead of using this field.
     */
    private val database = dataAccessor.getDbAdapter()

    /**
     * Returns at most [limit] crash records, ordered by crash time.
     */
    override fun getCrashData(limit: Int): List<CrashData> {
        // Declared outside try so the finally block can close it whichever branch returns.
        var cursor: Cursor? = null
        try {
            sdkInstance.logger.log { "${getCrashDataLog()}" }
            // Oldest crashes come first; for example, with limit 2 and rows at crash_time 30, 10
            // and 20, the rows at 10 and 20 are returned in that order.
            cursor = database.query(
                tableName = "CRASH_DATA",
                queryParams = QueryParams(
                    columns = CrashDataTable.getColumns(),
                    whereClause = null,
                    orderBy = "crash_time ASC",
                    limit = limit,
                )
            )
            // moveToFirst is false for an empty result, so null and empty cursors both take the
            // else branch and give an empty list.
            return if (cursor != null && cursor.moveToFirst()) {
                val crashDataList = mutableListOf<CrashDataEntity>()
                do {
                    crashDataList.add(mapper.readCrashData(cursor))
                } while (cursor.moveToNext())

                // Copies the id, crash time, trace and crash id of each entity into the model,
                // keeping cursor order.
                crashDataList.map { crashDataEntity ->
                    CrashData(
                        crashDataEntity.id,
                        crashDataEntity.crashTime,
                        crashDataEntity.trace,
                        crashDataEntity.crashId
                    )
                }
            } else {
                sdkInstance.logger.log { "${getCrashDataEmptyCursorLog()}" }
                listOf()
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "${getDataPointsErrorLog()}" }
        } finally {
            cursor?.close()
        }
        // Reached only when the try threw, since both branches inside it return.
        return listOf()
    }

    /**
     * Deletes synced crashes that have expired.
     */
    override fun deleteExpiredSyncedCrashes(expiry: Long): Boolean {
        var deletedRowCount: Int
        try {
            sdkInstance.logger.log { "${deleteExpiredSyncedCrashesLog()}" }

            // Deletes rows whose synced_time is at or before expiry minus the configured
            // syncedCrashExpiry; with expiry 1000 and syncedCrashExpiry 300 the argument is 700,
            // so rows synced at 700 or earlier are removed.
            deletedRowCount = dataAccessor.getDbAdapter().delete(
                tableName = "SYNCED_CRASHES",
                whereClause = WhereClause(
                    whereClause = "synced_time <= ? ",
                    whereArgs = arrayOf((expiry - sdkInstance.config.crashConfig.syncedCrashExpiry).toString())
                )
            )
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "${deleteExpiredSyncedCrashesErrorLog()}" }
            return false
        }

        // A count of zero still counts as success; only -1 from the adapter or a thrown error
        // gives false.
        return deletedRowCount != -1
    }

    /**
     * Checks whether the crash is synced.
     */
    override fun isCrashSynced(crashHash: String): Boolean {
        var cursor: Cursor? = null

        try {
            sdkInstance.logger.log { "${isCrashSyncedLog()}" }
            val queryParams = QueryParams(
                columns = SyncedCrashesTable.getColumns(),
                whereClause = WhereClause(
                    whereClause = "trace = ?",
                    whereArgs = arrayOf(crashHash.toString())
                )
            )
            cursor = database.query("SYNCED_CRASHES", queryParams)
            // Matches on the trace column; any row at all means synced, while a null or empty
            // cursor returns false after finally closes it.
            if ((cursor == null || cursor.count == 0)) return false
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "${isCrashSyncedErrorLog()}" }
            return false
        } finally {
            cursor?.close()
        }
        // Reached only when the query found at least one row.
        return true
    }

    /**
     * Deletes all synced crashes.
     */
    override fun deleteAllSyncedCrashes(): Boolean {
        val deletedRowCount: Int
        try {
            sdkInstance.logger.log { "${deleteAllSyncedCrashesLog()}" }
            // No where clause is passed, so every synced row is removed.
            deletedRowCount = database.delete("SYNCED_CRASHES")
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "${deleteAllSyncedCrashesErrorLog()}" }
            return false
        }

        return deletedRowCount != -1
    }

    /**
     * Checks whether a crash with the given stack trace is saved.
     *
     * @return true if the crash is saved, otherwise false.
     */
    override fun isCrashDataSaved(crashStackTrace: String): Boolean {
        var cursor: Cursor? = null

        try {
            sdkInstance.logger.log { "${isCrashDataSavedLog()}" }
            val queryParams = QueryParams(
                columns = CrashDataTable.getColumns(), whereClause = WhereClause(
                    whereClause = "trace = ?",
                    whereArgs = arrayOf(crashStackTrace)
                )
            )
            cursor = database.query("CRASH_DATA", queryParams)
            // True only when at least one stored row has exactly this trace text.
            if ((cursor == null || cursor.count == 0)) return false
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "${isCrashDataSavedErrorLog()}"  }
            return false
        } finally {
            cursor?.close()
        }
        return true
    }

    /**
     * Stores a synced crash.
     */
    override fun storeSyncedCrashData(syncedCrashEntity: SyncedCrashEntity): Boolean {
        val rowId: Long
        try {
            sdkInstance.logger.log { "${storeSyncedCrashDataLog()}" }
            // A failed insert that yields -1 becomes false below, as does any thrown error.
            rowId = database.insert("SYNCED_CRASHES", mapper.syncedCrashToValues(syncedCrashEntity))
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "${storeSyncedCrashDataErrorLog()}" }
            return false
        }

        return rowId != -1L
    }

    /**
     * Saves crash data in the database.
     * @param crashDataEntity crash data to be saved
     */
    override fun saveCrashData(crashDataEntity: CrashDataEntity): Boolean {
        val rowId: Long
        try {
            sdkInstance.logger.log { "${saveCrashDataLog()}" }
            rowId = database.insert(
                "CRASH_DATA", mapper.crashDataToValues(crashDataEntity)
            )
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "${saveCrashDataErrorLog()}" }
            return false
        }

        // Success means the adapter returned a row id other than -1.
        return rowId != -1L
    }

    /**
     * Delete crash data from database
     * @param crashDataEntities crash data to be deleted
     */
    override fun deleteCrashData(crashDataEntities: List<CrashDataEntity>): Int {
        // Kept outside try so rows deleted before an exception are still reported.
        var deletedRowCount: Int = 0
        try {
            sdkInstance.logger.log { "${deleteCrashDataLog()}" }
            // Issues one delete per entity, matched by its _id column.
            crashDataEntities.forEach { crashDataEntity ->
                val result = database.delete(
                    tableName = "CRASH_DATA",
                    whereClause = WhereClause(
                        whereClause = "_id = ?",
                        whereArgs = arrayOf(crashDataEntity.id.toString())
                    )
                )

                // A -1 result is skipped rather than subtracted; for example, results 1, -1 and 1
                // give a total of 2.
                if (result != -1) deletedRowCount += result
            }
            return deletedRowCount
        } catch (e: Throwable) {
            // After logging, control falls through and the count accumulated before the failing
            // entity is returned.
            sdkInstance.logger.log(1, e) { "${deleteCrashDataErrorLog()}" }
        }
        return deletedRowCount
    }

    /**
     * Deletes all crash data.
     */
    override fun deleteAllCrashData(): Boolean {
        val deletedRowCount: Int
        try {
            sdkInstance.logger.log { "${deleteAllCrashDataLog()}" }
            // No where clause, so all crash rows are removed; success is judged as in the other
            // delete methods.
            deletedRowCount = database.delete("CRASH_DATA")
        } catch (sqliteException: Throwable) {
            sdkInstance.logger.log(1, sqliteException) { "${deleteAllCrashDataErrorLog()}" }
            return false
        }

        return deletedRowCount != -1
    }

    /**
     * Log prefixes built from the class tag and a method label; several start and error variants
     * produce identical text.
     */
    private fun getCrashDataLog() = "$logTag getCrashData(): "

    private fun getCrashDataEmptyCursorLog() = "$logTag getCrashData(): Empty Cursor"

    private fun getDataPointsErrorLog() = "$logTag getDataPoints(): "

    private fun deleteExpiredSyncedCrashesLog() = "$logTag deleteExpiredSyncedCrashes(): "

    private fun deleteExpiredSyncedCrashesErrorLog() = "$logTag deleteExpiredSyncedCrashes(): "

    private fun isCrashSyncedLog() = "$logTag isCrashSynced() : "

    private fun isCrashSyncedErrorLog() = "$logTag isCrashSynced(): "

    private fun deleteAllSyncedCrashesLog() = "$logTag deleteAllSyncedCrashes(): "

    private fun deleteAllSyncedCrashesErrorLog() = "$logTag deleteAllSyncedCrashes(): "

    private fun isCrashDataSavedLog() = "$logTag isCrashDataSaved() : "

    private fun storeSyncedCrashDataLog() = "$logTag storeSyncedCrashData(): "

    private fun storeSyncedCrashDataErrorLog() = "$logTag storeSyncedCrashData(): "

    private fun isCrashDataSavedErrorLog() = "$logTag isCrashDataSaved(): "

    private fun saveCrashDataLog() = "$logTag saveCrashData(): "

    private fun saveCrashDataErrorLog() = "$logTag saveCrashData(): "

    private fun deleteAllCrashDataLog() = "$logTag deleteAllCrashData(): "

    private fun deleteCrashDataErrorLog() = "$logTag deleteCrashData(): "

    private fun deleteCrashDataLog() = "$logTag deleteCrashData(): "

    private fun deleteAllCrashDataErrorLog() = "$logTag deleteAllCrashData(): "
}
