/*
 * Wraps one instance's preference store and SQLite database behind methods grouped by concern.
 * Small values and JSON-encoded objects such as the session and user identifiers live in
 * preferences. Data points, the user-attribute and device-attribute caches, pending device
 * attributes and batches live in database tables. Each table has read methods that return the
 * oldest rows up to a limit, so a batching caller can later delete exactly the rows it read. The
 * preference file and the database are opened when the object is built, so a change to the
 * encryption setting only takes effect on a new repository, which is what
 * AnalyticsController.resetStorage allows.
 */
package core.device

import android.content.Context
import app.database.EntityMapper
import app.database.KeyValueStore
import app.database.SdkDatabase
import app.db.entities.AttributeEntity
import app.db.entities.BatchEntity
import app.db.entities.DataPointEntity
import app.db.entities.DeviceAttributeEntity
import app.db.tables.AttributeCacheTable
import app.db.tables.BatchDataTable
import app.db.tables.CustomDeviceAttributesTable
import app.db.tables.DataPointsTable
import app.db.tables.UserAttributesTable
import app.device.TimeUtils
import app.sdk.DeviceAttribute
import app.sdk.Event
import app.sdk.InSessionAttributes
import app.sdk.SdkInstance
import app.session.Session
import app.sync2.BatchSettings
import batch.ActivityBinder
import batch.BatchPayload
import batch.DeviceAttributeDataPoint
import constants.DbAdapter
import core.storage.PreferenceStore
import core.storage.SharedPreferenceStore
import core.storage.StorageKeys
import database.DataAccessor
import database.QueryParams
import database.WhereClause
import integration.IntegrationType
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import storage.getDatabaseName
import storage.getEncryptedPreferences
import storage.getPreferencesByName
import storage.getPrefName
import java.util.UUID
import app.device.NetworkRequestUtils
import kotlinx.serialization.json.JsonPrimitive
import logger.LogPayloadRequest
import logger.LogRequestField
import logger.LogRequestLakeField
import logger.LogRequestPayload
import model.LogEntry

/**
 * The user storage of one instance: its preferences and its database (both in the encrypted layout
 * while the server asks for encrypted storage).
 */
class LocalRepository(private val context: Context, private val sdkInstance: SdkInstance) {

    /**
     * The file is chosen once, when the object is built, from the remote encryption setting.
     */
    private val preferences: PreferenceStore = SharedPreferenceStore(
        if (sdkInstance.remoteConfig.storageSecurityConfig.encryptionConfig.isEnabled) {
            getEncryptedPreferences(context, sdkInstance)
        } else {
            getPreferencesByName(context, getPrefName(sdkInstance.instanceMeta))
        }
    )

    /**
     * Each instance has its own database name. dataAccessor is public so that other code can reach
     * its adapter: MetaDataProvider inserts through it, and AnalyticsController closes it.
     */
    val dataAccessor = DataAccessor(preferences, DbAdapter(SdkDatabase(context, getDatabaseName(sdkInstance))))

    private val dbAdapter = dataAccessor.dbAdapter

    private val mapper = EntityMapper(context, sdkInstance)

    internal val keyValueStore = KeyValueStore(context, dbAdapter, sdkInstance)

    /**
     * Encodes identifier maps to and from one JSON string per preference key, for both the current
     * and the previous identifiers.
     */
    private val identifiersSerializer = MapSerializer(String.serializer(), String.serializer())

    // region device and app

    /**
     * The id of this app install, made on first use.
     */
    val uniqueId: String
        get() = synchronized(this) {
            // The lock on this repository makes the read-then-write atomic. Without it, two
            // threads could both see no id and store different UUIDs.
            preferences.getString(StorageKeys.coreDeviceUniqueIdKey, null)
                ?: UUID.randomUUID().toString().also { preferences.putString(StorageKeys.coreDeviceUniqueIdKey, it) }
        }

    /**
     * The key of request-body encryption as JSON {"key", "version"}, null when none is stored.
     */
    val encryptionKey: String?
        get() = preferences.getString(StorageKeys.networkDataEncryptionKey, null)

    /**
     * The default covers a missing key; the elvis covers a null returned anyway.
     */
    val pushSerial: String
        get() = preferences.getString(StorageKeys.pushServiceKey, "FCM") ?: "FCM"

    /**
     * Empty means none is stored. MetaDataProvider.getAaid turns a blank value into null.
     */
    val advertisingId: String
        get() = preferences.getString(StorageKeys.prefKeyMoeGaidKey, "") ?: ""

    /**
     * Enabled while the user has opted out of data tracking.
     */
    val userDataSettings: SettingStatus
        get() = SettingStatus(preferences.getBoolean(StorageKeys.dataTrackingOptOutKey, false))

    /**
     * False by default, so the advertising id stays untracked until the flag is stored as true.
     */
    val advertisingSettings: SettingStatus
        get() = SettingStatus(preferences.getBoolean(StorageKeys.isGaidTrackingEnabledKey, false))

    fun storeDataTrackingOptOut(isOptedOut: Boolean) = preferences.putBoolean(StorageKeys.dataTrackingOptOutKey, isOptedOut)

    fun getAppVersionCode(): Int = preferences.getInt(StorageKeys.appVersionKey, 0)

    fun storeAppVersionCode(versionCode: Int) = preferences.putInt(StorageKeys.appVersionKey, versionCode)

    fun storeAppId(context: Context, appId: String) = preferences.putString("app_id", appId)

    /**
     * Opens the instance's database, creating its tables.
     */
    fun initialize(context: Context) {
        // Any query opens the database. The one-row cursor is only used to force that and is
        // closed at once.
        dataAccessor.dbAdapter.query(DataPointsTable.TABLE_NAME, QueryParams(arrayOf("_id"), null, limit = 1))?.close()
    }

    // endregion

    // region session

    fun getSession(): Session? =
        preferences.getString(StorageKeys.userSessionKey, null)?.let { Json.decodeFromString(Session.serializer(), it) }

    /**
     * The whole session is stored as one JSON string, so each store replaces every field at once.
     */
    fun storeSession(session: Session) =
        preferences.putString(StorageKeys.userSessionKey, Json.encodeToString(Session.serializer(), session))

    internal fun getSessionAttributes(): InSessionAttributes = InstanceInfoProvider(sdkInstance).createInstanceInfo(context)

    // endregion

    // region identity

    fun getUserIdentifiers(): Map<String, String>? =
        preferences.getString(StorageKeys.coreUserIdentifiersKey, null)?.let { Json.decodeFromString(identifiersSerializer, it) }

    fun storeUserIdentifiers(identifiers: Map<String, String>) =
        preferences.putString(StorageKeys.coreUserIdentifiersKey, Json.encodeToString(identifiersSerializer, identifiers))

    fun getPreviousUserIdentifiers(): Map<String, String>? =
        preferences.getString(StorageKeys.corePreviousUserIdentifiersKey, null)?.let { Json.decodeFromString(identifiersSerializer, it) }

    /**
     * The previous identifiers have their own key and are written only through this method.
     */
    fun storePreviousUserIdentifiers(identifiers: Map<String, String>) =
        preferences.putString(StorageKeys.corePreviousUserIdentifiersKey, Json.encodeToString(identifiersSerializer, identifiers))

    fun getUserUniqueId(): String? = preferences.getString(StorageKeys.userAttributeUniqueIdKey, null)

    fun storeUserUniqueId(uniqueId: String) = preferences.putString(StorageKeys.userAttributeUniqueIdKey, uniqueId)

    /**
     * Each integration type has its own key: the base key, "_", then the type's apiName.
     */
    fun getIntegrationId(integrationType: IntegrationType): String? =
        preferences.getString("${StorageKeys.corePartnerIntegrationUniqueIdKey}_${integrationType.apiName()}", null)

    fun setPartner(integrationType: IntegrationType, partnerId: String) =
        preferences.putString("${StorageKeys.corePartnerIntegrationUniqueIdKey}_${integrationType.apiName()}", partnerId)

    /**
     * Forgets the user: identifiers, unique id and the last values of user and device attributes.
     */
    fun clearUserData() {
        // Only user state is removed. Pending data points, pending device attributes and batches
        // stay to be sent. Emptying both caches means every attribute is seen as changed on its
        // next set.
        preferences.remove(StorageKeys.coreUserIdentifiersKey)
        preferences.remove(StorageKeys.corePreviousUserIdentifiersKey)
        preferences.remove(StorageKeys.userAttributeUniqueIdKey)
        dbAdapter.delete(AttributeCacheTable.TABLE_NAME)
        dbAdapter.delete(UserAttributesTable.TABLE_NAME)
    }

    // endregion

    // region events and attributes

    fun addEvent(event: Event): Long =
        dbAdapter.insert(DataPointsTable.TABLE_NAME, mapper.dataPointToValues(DataPointEntity(-1, event.time, event.key)))

    /**
     * Counts by reading every _id in the table.
     */
    fun hasDataPoints(): Boolean = count(DataPointsTable.TABLE_NAME) > 0

    /**
     * Returns the oldest data points first, by gtime, and at most batchSize of them.
     */
    fun getDataPoints(batchSize: Int): List<DataPointEntity> =
        readAll(DataPointsTable.TABLE_NAME, DataPointsTable.getColumns(), "gtime ASC", batchSize) { mapper.readDataPoint(it) }

    /**
     * Runs one delete per entity by _id and returns the total removed; an empty list gives 0.
     */
    fun deleteDataPoints(dataPoints: List<DataPointEntity>): Long =
        dataPoints.sumOf {
            dbAdapter.delete(DataPointsTable.TABLE_NAME, WhereClause("_id = ?", arrayOf(it.id.toString()))).toLong()
        }

    /**
     * Lookup in the user-attribute cache by name, returning the first match or null.
     */
    fun getAttributeByName(name: String): AttributeEntity? =
        readAll(AttributeCacheTable.TABLE_NAME, AttributeCacheTable.getColumns(), null, 1, WhereClause("name = ?", arrayOf(name))) {
            mapper.readAttribute(it)
        }.firstOrNull()

    /**
     * Upsert: update the row with the same name, and insert only when no row was updated.
     */
    fun addOrUpdateAttribute(attribute: AttributeEntity) {
        val values = mapper.attributeToValues(attribute)
        if (dbAdapter.update(AttributeCacheTable.TABLE_NAME, values, WhereClause("name = ?", arrayOf(attribute.name))) <= 0) {
            dbAdapter.insert(AttributeCacheTable.TABLE_NAME, values)
        }
    }

    /**
     * The last device-attribute values live in UserAttributesTable, keyed by attribute_name.
     */
    fun getDeviceAttributeByName(name: String): DeviceAttribute? =
        readAll(UserAttributesTable.TABLE_NAME, UserAttributesTable.getColumns(), null, 1, WhereClause("attribute_name = ?", arrayOf(name))) {
            mapper.readDeviceAttribute(it)
        }.firstOrNull()

    fun addOrUpdateDeviceAttribute(attribute: DeviceAttribute) {
        val values = mapper.deviceAttributeToValues(attribute)
        if (dbAdapter.update(UserAttributesTable.TABLE_NAME, values, WhereClause("attribute_name = ?", arrayOf(attribute.name))) <= 0) {
            dbAdapter.insert(UserAttributesTable.TABLE_NAME, values)
        }
    }

    /**
     * Appends a new pending row on every call; the change check happens in the caller.
     */
    fun addDeviceAttribute(attribute: DeviceAttributeEntity): Long =
        dbAdapter.insert(CustomDeviceAttributesTable.TABLE_NAME, mapper.deviceAttributeEntityToValues(attribute))

    fun hasDeviceAttributes(): Boolean = count(CustomDeviceAttributesTable.TABLE_NAME) > 0

    /**
     * Oldest first by tracked_time, at most batchSize rows.
     */
    fun getDeviceAttributes(batchSize: Int): List<DeviceAttributeDataPoint> =
        readAll(CustomDeviceAttributesTable.TABLE_NAME, CustomDeviceAttributesTable.getColumns(), "tracked_time ASC", batchSize) {
            mapper.readDeviceAttributeEntity(it)
        }.map {
            // valueOf throws IllegalArgumentException for a type name that is not in
            // ActivityBinder.
            val type = ActivityBinder.valueOf(it.dataType)
            DeviceAttributeDataPoint(
                attributeName = it.name,
                attributeValue = when (type) {
                    ActivityBinder.NUMBER -> it.value.toLongOrNull() ?: it.value.toDouble()
                    // toBoolean is true only for "true", ignoring case; any other text is false.
                    ActivityBinder.BOOLEAN -> it.value.toBoolean()
                    else -> it.value
                },
                attributeType = type,
                trackedTime = it.trackedTime
            )
        }

    fun deleteDeviceAttributes(attributes: List<DeviceAttributeDataPoint>) {
        attributes.forEach {
            // The data point carries no row id, so rows are matched by name and tracked time. Two
            // rows with the same name and millisecond are both deleted.
            dbAdapter.delete(
                CustomDeviceAttributesTable.TABLE_NAME,
                WhereClause("name = ? AND tracked_time = ?", arrayOf(it.attributeName, it.trackedTime.toString()))
            )
        }
    }

    // endregion

    // region batches

    fun getLastBatchNumber(): Long = preferences.getLong(StorageKeys.eventsBatchNumberKey, 0)

    /**
     * The stored counter defaults to 0 before the first store.
     */
    fun storeBatchNumber(batchNumber: Long) = preferences.putLong(StorageKeys.eventsBatchNumberKey, batchNumber)

    /**
     * Stores a batch (as a new row when [batchId] is -1); the tracking info goes to retry_reason.
     */
    fun writeBatch(batchId: Long, batch: BatchPayload, retryCount: Int, trackingInfo: JsonArray): Long {
        // The payload is encoded with the batch module's Json settings.
        val entity = BatchEntity(
            batchId,
            BatchSettings.getJson().encodeToString(BatchPayload.serializer(), batch),
            retryCount,
            trackingInfo.toString()
        )
        // Returns the adapter's insert result.
        return dbAdapter.insert(BatchDataTable.TABLE_NAME, mapper.batchEntityToValues(entity))
    }

    /**
     * Records when the last batch was made.
     */
    fun onBatchCreated() = preferences.putLong(StorageKeys.lastEventSyncTimeKey, TimeUtils.getCurrentTimeMillis())

    /**
     * Returns batches in row-id order, the oldest written first.
     */
    fun getBatches(batchSize: Int): List<BatchEntity> =
        readAll(BatchDataTable.TABLE_NAME, BatchDataTable.getColumns(), "_id ASC", batchSize) { mapper.readBatchEntity(it) }

    /**
     * Matched by _id. Returns the number of rows changed, so 0 means the batch no longer exists.
     */
    fun updateBatch(batch: BatchEntity): Int =
        dbAdapter.update(BatchDataTable.TABLE_NAME, mapper.batchEntityToValues(batch), WhereClause("_id = ?", arrayOf(batch.id.toString())))

    fun deleteBatch(batch: BatchEntity): Int =
        dbAdapter.delete(BatchDataTable.TABLE_NAME, WhereClause("_id = ?", arrayOf(batch.id.toString())))

    // endregion

    /**
     * Uploads a batch of the instance's logs.
     */
    fun insertLogs(logs: List<LogEntry>): Boolean {
        // Each log becomes a request field. An empty logData list becomes null, and each of its
        // items becomes a one-entry map from name to the value's text, which is JSON null when the
        // value is null. A blank stack trace becomes null.
        val payload = LogRequestPayload(
            logs.map { entry ->
                LogRequestField(
                    entry.level,
                    entry.time,
                    LogRequestLakeField(
                        entry.details.message,
                        entry.details.logData.takeIf { it.isNotEmpty() }
                            ?.map { mapOf(it.name to JsonPrimitive(it.value?.toString())) },
                        entry.details.stackTrace.ifBlank { null }
                    )
                )
            },
            NetworkRequestUtils.getQueryParamsMap(context, sdkInstance).build()
        )
        // A new ApiRepository is built on every call. The answer is whatever its isValid returns
        // for the request.
        return AnalyticsController.getApiRepository(context, sdkInstance)
            .isValid(LogPayloadRequest(NetworkRequestUtils.getConfigRequest(context, sdkInstance), payload))
    }

    /**
     * A null cursor counts as 0, and use closes the cursor.
     */
    private fun count(tableName: String): Int =
        dbAdapter.query(tableName, QueryParams(arrayOf("_id"), null))?.use { it.count } ?: 0

    /**
     * Shared reader: it runs one query with the given columns, filter, order and limit, and maps
     * each row with read.
     */
    private fun <T> readAll(
        tableName: String,
        columns: Array<String>,
        orderBy: String?,
        limit: Int,
        whereClause: WhereClause? = null,
        read: (android.database.Cursor) -> T
    ): List<T> {
        val result = mutableListOf<T>()
        // A null cursor gives an empty list, and use closes the cursor even if read throws.
        dbAdapter.query(tableName, QueryParams(columns, whereClause, orderBy, limit))?.use { cursor ->
            while (cursor.moveToNext()) result.add(read(cursor))
        }
        return result
    }
}
