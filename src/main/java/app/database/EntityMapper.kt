/*
 * Converts the database's entity types to ContentValues for writes and rebuilds them from Cursor
 * rows for reads, using one Context and SdkInstance for the encryption helpers. Write methods pass
 * selected text fields (batch data, data point details, attribute, device attribute and key-value
 * values, inbox payloads) through encryptIfEnabled. The matching read methods pass the same
 * columns through decryptIfEnabled, so both sides must agree on which columns are encrypted. Read
 * methods address columns by position, not by name, so they rely on the query projection listing
 * columns in the table's order.
 */
package app.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import attributes.AttributeLevel
import app.db.entities.AttributeEntity
import app.db.entities.BatchEntity
import app.db.entities.CrashDataEntity
import app.db.entities.DataPointEntity
import app.db.entities.DeviceAttributeEntity
import entity.InboxEntity
import app.db.entities.KeyValueEntity
import app.db.entities.SyncedCrashEntity
import app.sdk.DeviceAttribute
import app.sdk.SdkInstance
import storage.decryptIfEnabled
import storage.encryptIfEnabled

/**
 * Holds no state beyond the two constructor values; each call builds a fresh ContentValues or
 * entity.
 */
internal class EntityMapper(private val context: Context, private val sdkInstance: SdkInstance) {

    fun batchEntityToValues(batchEntity: BatchEntity): ContentValues {
        return ContentValues().apply {
            // An id of -1 marks an entity with no row yet, so _id is left out and the insert does
            // not set it; any other id is written as is.
            if (batchEntity.id != -1L) put("_id", batchEntity.id)
            put(
                "batch_data",
                encryptIfEnabled(context, sdkInstance, batchEntity.batchData)
            )
            put("retry_count", batchEntity.retryCount)
            put("retry_reason", batchEntity.retryReason)
        }
    }

    fun crashDataToValues(crashDataEntity: CrashDataEntity): ContentValues {
        return ContentValues().apply {
            // Crash ids are Int, so the -1 check compares against an Int rather than the Long used
            // by the batch, data point, inbox and key-value mappers.
            if (crashDataEntity.id != -1) {
                put("_id", crashDataEntity.id)
            }
            put("trace", crashDataEntity.trace)
            put("crash_time", crashDataEntity.crashTime)
            put("crash_id", crashDataEntity.crashId)
        }
    }

    fun dataPointToValues(dataPoint: DataPointEntity): ContentValues {
        return ContentValues().apply {
            if (dataPoint.id != -1L) put("_id", dataPoint.id)
            put("gtime", dataPoint.gtime)
            put("details", encryptIfEnabled(context, sdkInstance, dataPoint.details))
        }
    }

    /**
     * No _id column is put by this mapper or by the two below it.
     */
    fun deviceAttributeEntityToValues(deviceAttributeEntity: DeviceAttributeEntity): ContentValues {
        return ContentValues().apply {
            put("name", deviceAttributeEntity.name)
            put("value", encryptIfEnabled(context, sdkInstance, deviceAttributeEntity.value))
            put("tracked_time", deviceAttributeEntity.trackedTime)
            put("datatype", deviceAttributeEntity.dataType)
            put("sync_status", deviceAttributeEntity.syncStatus)
        }
    }

    fun deviceAttributeToValues(deviceAttribute: DeviceAttribute): ContentValues {
        return ContentValues().apply {
            put("attribute_name", deviceAttribute.name)
            put(
                "attribute_value",
                encryptIfEnabled(context, sdkInstance, deviceAttribute.value)
            )
        }
    }

    fun attributeToValues(attribute: AttributeEntity): ContentValues {
        return ContentValues().apply {
            put("name", attribute.name)
            put("value", encryptIfEnabled(context, sdkInstance, attribute.value))
            put("last_tracked_time", attribute.lastTrackedTime)
            put("datatype", attribute.dataType)
            // The level is stored by its enum name so readAttribute can turn it back with
            // AttributeLevel.valueOf.
            put("attribute_level", attribute.attributeLevel.name)
        }
    }

    fun inboxEntityToValues(inboxEntity: InboxEntity): ContentValues {
        return ContentValues().apply {
            if (inboxEntity.id != -1L) put("_id", inboxEntity.id)
            put("msg", encryptIfEnabled(context, sdkInstance, inboxEntity.payload))
            put("gtime", inboxEntity.receivedTime)
            put("msgclicked", inboxEntity.isClicked)
            put("msgttl", inboxEntity.expiry)
            put("msg_tag", inboxEntity.msgTag)
            put("campaign_id", inboxEntity.campaignId)
        }
    }

    fun keyValueToValues(entity: KeyValueEntity): ContentValues {
        return ContentValues().apply {
            if (entity.id != -1L) put("_id", entity.id)
            put("key", entity.key)
            put("value", encryptIfEnabled(context, sdkInstance, entity.value))
            put("timestamp", entity.timestamp)
        }
    }

    fun syncedCrashToValues(syncedCrashEntity: SyncedCrashEntity): ContentValues {
        return ContentValues().apply {
            if (syncedCrashEntity.id != -1) put("_id", syncedCrashEntity.id)
            put("trace", syncedCrashEntity.trace)
            put("synced_time", syncedCrashEntity.syncedTime)
        }
    }

    /**
     * Expects columns in the order _id, batch_data, retry_count, retry_reason; batch_data is
     * decrypted before the entity is built.
     */
    fun readBatchEntity(cursor: Cursor): BatchEntity {
        return cursor.run {
            val id = getLong(0)
            val batchData = decryptIfEnabled(context, sdkInstance, getString(1))
            val retryCount = getInt(2)
            // A null retry_reason becomes "[]", the text of an empty list, so callers never get
            // null for this field.
            val retryReason = getString(3) ?: "[]"
            BatchEntity(id, batchData, retryCount, retryReason)
        }
    }

    /**
     * Column 0 is skipped because AttributeEntity is built without a row id; columns 1 to 5 are
     * name, value, last tracked time, datatype and level.
     */
    fun readAttribute(cursor: Cursor): AttributeEntity {
        return cursor.run {
            val name = getString(1)
            val value = decryptIfEnabled(context, sdkInstance, getString(2))
            val lastTrackedTime = getLong(3)
            val dataType = getString(4)
            // A stored level that is not an AttributeLevel name makes valueOf throw
            // IllegalArgumentException, which this method does not catch.
            val attributeLevel = getString(5)
                .let(AttributeLevel::valueOf)
            return@run AttributeEntity(name, value, lastTrackedTime, dataType, attributeLevel)
        }
    }

    fun readCrashData(cursor: Cursor): CrashDataEntity {
        return cursor.run {
            val id = getInt(0)
            val trace = getString(1)
            val crashTime = getLong(2)
            val crashId = getString(3)
            CrashDataEntity(id, trace, crashTime, crashId)
        }
    }

    fun readDataPoint(cursor: Cursor): DataPointEntity {
        return cursor.run {
            val id = getLong(0)
            val gtime = getLong(1)
            val details = decryptIfEnabled(context, sdkInstance, getString(2))
            DataPointEntity(id, gtime, details)
        }
    }

    /**
     * Reads only columns 1 and 2, the name and the decrypted value; any other columns in the
     * cursor are ignored.
     */
    fun readDeviceAttribute(cursor: Cursor): DeviceAttribute {
        return cursor.run {
            val attName = getString(1)
            val attValue = decryptIfEnabled(context, sdkInstance, getString(2))
            DeviceAttribute(name = attName, value = attValue)
        }
    }

    fun readDeviceAttributeEntity(cursor: Cursor): DeviceAttributeEntity {
        return cursor.run {
            val name = getString(1)
            val value = decryptIfEnabled(context, sdkInstance, getString(2))
            // Index 4 holds the datatype and index 3 the tracked time; the values are reordered
            // here to fit the DeviceAttributeEntity constructor.
            val dataType = getString(4)
            val trackedTime = getLong(3)
            val syncStatus = getInt(5)
            DeviceAttributeEntity(name, value, dataType, trackedTime, syncStatus)
        }
    }

    /**
     * Reads _id, key, decrypted value and timestamp from positions 0 to 3, the layout that
     * KeyValueStore's query must return.
     */
    fun readKeyValue(cursor: Cursor): KeyValueEntity {
        return cursor.run {
            val id = getLong(0)
            val key = getString(1)
            val value = decryptIfEnabled(context, sdkInstance, getString(2))
            val timestamp = getLong(3)
            KeyValueEntity(id, key, value, timestamp)
        }
    }

    fun readSyncedCrash(cursor: Cursor): SyncedCrashEntity {
        return cursor.run {
            val id = getInt(0)
            // Crash traces are read without decryptIfEnabled, matching syncedCrashToValues and
            // crashDataToValues, which write them without encryptIfEnabled.
            val trace = getString(1)
            val syncedTime = getLong(2)
            SyncedCrashEntity(id, trace, syncedTime)
        }
    }
}
