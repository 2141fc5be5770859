/*
 * Copies every row of eight tables from the unencrypted adapter into the encrypted adapter. Each
 * row is read with a mapper built on the unencrypted SdkInstance. It is then written back as
 * column values produced by a mapper built on the encrypted instance, so any per-instance handling
 * in EntityMapper is applied on each side. Each table method has its own try, catch and finally,
 * so a failure while copying one table is logged and the remaining tables in migrateAllTables
 * still run. Source rows are left in place, since nothing here deletes from either database.
 */
package app.database

import annotations.FallbackMarker
import app.db.tables.AttributeCacheTable
import app.db.tables.BatchDataTable
import app.db.tables.CrashDataTable
import app.db.tables.CustomDeviceAttributesTable
import app.db.tables.DataPointsTable
import app.db.tables.KeyValueStoreTable
import app.db.tables.SyncedCrashesTable
import app.db.tables.UserAttributesTable
import app.sdk.SdkInstance
import constants.DbAdapter
import database.QueryParams
import android.content.Context
import android.database.Cursor

/**
 * Only the encrypted instance is kept as a field because all logging goes through its logger; the
 * unencrypted instance is used only to build the source mapper.
 */
internal class DatabaseMigrationHelper(
    context: Context,
    unencryptedSdkInstance: SdkInstance,
    private val encryptedSdkInstance: SdkInstance,
    private val unencryptedDbAdapter: DbAdapter,
    private val encryptedDbAdapter: DbAdapter,
) {

    private val logTag = "Core_DatabaseMigrationHelper"

    /**
     * Used only for reading source rows from cursors of the unencrypted adapter.
     */
    private val unencryptedMapper = EntityMapper(context, unencryptedSdkInstance)

    /**
     * Used only to turn entities into column values for inserts into the encrypted adapter.
     */
    private val encryptedMapper = EntityMapper(context, encryptedSdkInstance)

    /**
     * Runs the table copies one after another in this fixed order; it returns nothing, so callers
     * cannot tell from it whether any table failed.
     */
    fun migrateAllTables() {
        migrateAttributeCacheTable()
        migrateKeyStoreTable()
        migrateDataPointsTable()
        migrateBatchDataTable()
        migrateDeviceAttributesTable()
        migrateCrashDataTable()
        migrateSyncedCrashTable()
        migrateCustomDeviceAttributesTable()
    }

    /**
     * Migrate attribute cache from un-encrypted to encrypted database
     */
    fun migrateAttributeCacheTable() {
        var cursor: Cursor? = null
        try {
            encryptedSdkInstance.logger.log { "$logTag migrateAttributeCacheTable() : will migrate data" }
            // Reads all columns of every row with no where clause, so the whole table is copied in
            // cursor order.
            cursor = unencryptedDbAdapter.query(
                "ATTRIBUTE_CACHE", QueryParams(AttributeCacheTable.getColumns(), null)
            )

            // A null or empty cursor skips the loop and still logs completion.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val entity = unencryptedMapper.readAttribute(cursor)
                    // The returned row id is not inspected; only a thrown error stops the loop,
                    // and rows inserted before that error stay in the target.
                    encryptedDbAdapter.insert(
                        "ATTRIBUTE_CACHE", encryptedMapper.attributeToValues(entity)
                    )
                } while (cursor.moveToNext())
            }

            encryptedSdkInstance.logger.log { "$logTag migrateAttributeCacheTable() : migration completed" }
        } catch (e: Throwable) {
            // The failure is logged at level 1 with the exception, and the method then returns
            // normally so the next table can proceed.
            encryptedSdkInstance.logger.log(
                1, e
            ) { "$logTag migrateAttributeCacheTable() : " }
        } finally {
            // Only this method logs before closing; the other table methods close without a log
            // line.
            encryptedSdkInstance.logger.log { "$logTag migrateAttributeCacheTable() : Closing cursor" }
            cursor?.close()
        }
    }

    /**
     * Migrate key store attributes from un-encrypted to encrypted database
     */
    fun migrateKeyStoreTable() {
        var cursor: Cursor? = null
        try {
            encryptedSdkInstance.logger.log { "$logTag migrateKeyStoreTable() : will migrate data" }
            // Key-value rows use the readKeyValue and keyValueToValues pair, so both mappers must
            // agree on this table's columns.
            cursor = unencryptedDbAdapter.query(
                "KEY_VALUE_STORE", QueryParams(KeyValueStoreTable.getColumns(), null)
            )

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val entity = unencryptedMapper.readKeyValue(cursor)
                    encryptedDbAdapter.insert(
                        "KEY_VALUE_STORE", encryptedMapper.keyValueToValues(entity)
                    )
                } while (cursor.moveToNext())
            }

            // Logged only when the loop finished without an exception; a failure skips this line
            // and goes to the catch.
            encryptedSdkInstance.logger.log { "$logTag migrateKeyStoreTable() : migration completed" }
        } catch (e: Throwable) {
            encryptedSdkInstance.logger.log(
                1, e
            ) { "$logTag migrateKeyStoreTable() : " }
        } finally {
            cursor?.close()
        }
    }

    /**
     * Migrate data point attributes from un-encrypted to encrypted database
     */
    fun migrateDataPointsTable() {
        var cursor: Cursor? = null
        try {
            encryptedSdkInstance.logger.log { "$logTag migrateDataPointsTable() : will migrate data" }
            // Data points follow the same read-then-insert pattern, using readDataPoint and
            // dataPointToValues.
            cursor = unencryptedDbAdapter.query(
                "DATAPOINTS", QueryParams(DataPointsTable.getColumns(), null)
            )

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val entity = unencryptedMapper.readDataPoint(cursor)
                    encryptedDbAdapter.insert(
                        "DATAPOINTS", encryptedMapper.dataPointToValues(entity)
                    )
                } while (cursor.moveToNext())
            }

            encryptedSdkInstance.logger.log { "$logTag migrateDataPointsTable() : migration completed" }
        } catch (e: Throwable) {
            encryptedSdkInstance.logger.log(
                1, e
            ) { "$logTag migrateDataPointsTable() : " }
        } finally {
            cursor?.close()
        }
    }

    /**
     * Migrate batch data from un-encrypted to encrypted database
     */
    fun migrateBatchDataTable() {
        var cursor: Cursor? = null
        try {
            encryptedSdkInstance.logger.log { "$logTag migrateBatchDataTable() : will migrate data" }
            // Batch rows are mapped through readBatchEntity and batchEntityToValues.
            cursor = unencryptedDbAdapter.query(
                "BATCH_DATA", QueryParams(BatchDataTable.getColumns(), null)
            )

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val entity = unencryptedMapper.readBatchEntity(cursor)
                    encryptedDbAdapter.insert(
                        "BATCH_DATA", encryptedMapper.batchEntityToValues(entity)
                    )
                } while (cursor.moveToNext())
            }

            encryptedSdkInstance.logger.log { "$logTag migrateBatchDataTable() : migration completed" }
        } catch (e: Throwable) {
            encryptedSdkInstance.logger.log(
                1, e
            ) { "$logTag migrateBatchDataTable() : " }
        } finally {
            cursor?.close()
        }
    }

    /**
     * Migrate device attributes from un-encrypted to encrypted database
     */
    fun migrateDeviceAttributesTable() {
        var cursor: Cursor? = null
        try {
            encryptedSdkInstance.logger.log { "$logTag migrateDeviceAttributesTable() : will migrate data" }
            // The USERATTRIBUTES table is read with UserAttributesTable columns but mapped as
            // device attributes through readDeviceAttribute and deviceAttributeToValues.
            cursor = unencryptedDbAdapter.query(
                "USERATTRIBUTES", QueryParams(UserAttributesTable.getColumns(), null)
            )

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val entity = unencryptedMapper.readDeviceAttribute(cursor)
                    encryptedDbAdapter.insert(
                        "USERATTRIBUTES", encryptedMapper.deviceAttributeToValues(entity)
                    )
                } while (cursor.moveToNext())
            }

            encryptedSdkInstance.logger.log { "$logTag migrateDeviceAttributesTable() : migration completed" }
        } catch (e: Throwable) {
            encryptedSdkInstance.logger.log(
                1, e
            ) { "$logTag migrateDeviceAttributesTable() : " }
        } finally {
            cursor?.close()
        }
    }

    /**
     * Migrate crash data from un-encrypted to encrypted database
     */
    @FallbackMarker
    fun migrateCrashDataTable() {
        var cursor: Cursor? = null
        try {
            encryptedSdkInstance.logger.log { "$logTag migrateCrashDataTable(): migration started" }
            // Crash rows are copied with readCrashData and crashDataToValues, the same mapper pair
            // CrashTrackerLocalRepository uses for its own reads and inserts.
            cursor = unencryptedDbAdapter.query(
                "CRASH_DATA", QueryParams(CrashDataTable.getColumns(), null)
            )

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val entity = unencryptedMapper.readCrashData(cursor)
                    encryptedDbAdapter.insert(
                        "CRASH_DATA", encryptedMapper.crashDataToValues(entity)
                    )
                } while (cursor.moveToNext())
            }

            encryptedSdkInstance.logger.log { "$logTag migrateCrashDataTable(): migration completed" }
        } catch (e: Throwable) {
            encryptedSdkInstance.logger.log(
                1, e
            ) { "$logTag migrateCrashDataTable() : " }
        } finally {
            cursor?.close()
        }
    }

    /**
     * Migrate synced crash from un-encrypted to encrypted database
     */
    @FallbackMarker
    fun migrateSyncedCrashTable() {
        var cursor: Cursor? = null
        try {

            encryptedSdkInstance.logger.log { "$logTag migrateSyncedCrashTable(): migration started" }
            // Synced crash rows use readSyncedCrash and syncedCrashToValues, matching
            // storeSyncedCrashData in the repository.
            cursor = unencryptedDbAdapter.query(
                "SYNCED_CRASHES", QueryParams(SyncedCrashesTable.getColumns(), null)
            )

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val entity = unencryptedMapper.readSyncedCrash(cursor)
                    encryptedDbAdapter.insert(
                        "SYNCED_CRASHES", encryptedMapper.syncedCrashToValues(entity)
                    )
                } while (cursor.moveToNext())
            }

            encryptedSdkInstance.logger.log { "$logTag migrateSyncedCrashTable(): migration completed" }
        } catch (e: Throwable) {
            encryptedSdkInstance.logger.log(
                1, e
            ) { "$logTag migrateSyncedCrashTable() : " }
        } finally {
            cursor?.close()
        }
    }

    /**
     * Migrate custom device attributes from un-encrypted to encrypted database
     */
    fun migrateCustomDeviceAttributesTable() {
        var cursor: Cursor? = null
        try {
            encryptedSdkInstance.logger.log { "$logTag migrateCustomDeviceAttributesTable(): will migrate data" }
            // Custom device attributes use readDeviceAttributeEntity and
            // deviceAttributeEntityToValues, separate from the readDeviceAttribute pair used for
            // USERATTRIBUTES.
            cursor = unencryptedDbAdapter.query(
                "CUSTOM_DEVICE_ATTRIBUTES", QueryParams(
                    CustomDeviceAttributesTable.getColumns(), null
                )
            )

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val entity = unencryptedMapper.readDeviceAttributeEntity(cursor)
                    encryptedDbAdapter.insert(
                        "CUSTOM_DEVICE_ATTRIBUTES",
                        encryptedMapper.deviceAttributeEntityToValues(entity)
                    )
                } while (cursor.moveToNext())
            }

            encryptedSdkInstance.logger.log { "$logTag migrateCustomDeviceAttributesTable(): migration completed" }
        } catch (e: Throwable) {
            encryptedSdkInstance.logger.log(
                1, e
            ) { "$logTag migrateCustomDeviceAttributesTable() : " }
        } finally {
            // Closed on every path, including after a caught failure, so no cursor on the
            // unencrypted adapter stays open when the method returns.
            cursor?.close()
        }
    }
}
