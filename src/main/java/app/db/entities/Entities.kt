package app.db.entities

import attributes.AttributeLevel

/**
 * Rows of the SDK's tables, in the column order of their table classes. An id of -1 marks a row
 * not yet stored.
 */
data class AttributeEntity(
    val name: String,
    val value: String,
    val lastTrackedTime: Long,
    val dataType: String,
    val attributeLevel: AttributeLevel
)

data class BatchEntity(val id: Long, val batchData: String, val retryCount: Int, val retryReason: String)

data class CrashDataEntity(val id: Int, val trace: String, val crashTime: Long, val crashId: String)

data class DataPointEntity(val id: Long, val gtime: Long, val details: String)

data class DeviceAttributeEntity(
    val name: String,
    val value: String,
    val dataType: String,
    val trackedTime: Long,
    val syncStatus: Int
)

data class KeyValueEntity(val id: Long, val key: String, val value: String, val timestamp: Long)

data class SyncedCrashEntity(val id: Int, val trace: String, val syncedTime: Long)
