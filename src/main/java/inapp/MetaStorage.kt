/*
 * Keeps one SDK instance's in-app data in its preferences and database, and calls the server
 * through one remote handler. A meta sync runs updateMetaState, which fetches the campaigns and
 * rewrites the campaigns table while keeping each known campaign's display state. It then runs
 * commitSync, which records the sync time and reloads the repository's cache from that table, so
 * the cache sees new campaigns only after commitSync. Delivery stats queue as a JSON array in
 * preferences and are uploaded one request each. Test in-app events go into their own table and
 * are uploaded in one request.
 */
package inapp

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import app.db.tables.NortaVanDatapointsTable
import app.device.DeviceUtils
import app.device.NetworkRequestUtils
import app.device.TimeUtils
import app.inapp.InAppPrefKeys
import app.inapp2.InAppRemoteRepository
import app.inapp2.InAppRequestHandler
import app.inapp4.InAppSdkRegistry
import app.model.GlobalState
import app.sdk.DeviceType
import app.sdk.SdkInstance
import app.sdk.Success
import app.sync.ServerSyncException
import app.sync.SyncSkippedException
import campaign2.AppStateRequest
import campaign2.CampaignList
import campaign2.CampaignRequest
import campaign2.EventRequest
import campaign2.MultiCampaignRequest
import campaign2.StatRequest
import campaigns.Campaign
import core.device.AnalyticsController
import core.storage.StorageKeys
import database.QueryParams
import database.WhereClause
import inapp.model.CampaignData
import app.model.CampaignPayload
import meta.DisplayState
import model.Stat
import nortavan.AttributeEvent
import nortavan.MetaState
import org.json.JSONArray
import org.json.JSONObject
import payloads.CampaignPayloads
import payloads.PayloadContext
import storage.decryptIfEnabled
import storage.encryptIfEnabled
import java.util.UUID

/**
 * The in-app module's storage and server calls for one SDK instance: the campaigns of the last
 * meta sync, their display state, the delays, the delivery stats and the test in-app session.
 */
internal class MetaStorage(private val context: Context, private val sdkInstance: SdkInstance) {

    private val tag = "InApp_9.4.0_MetaStorage"

    /**
     * The preferences and database adapter below both come from the storage controller for this
     * context and instance.
     */
    private val dataAccessor = AnalyticsController.getStorageController(context, sdkInstance).dataAccessor

    private val preferences = dataAccessor.preferences

    private val dbAdapter = dataAccessor.dbAdapter

    private val remote: InAppRequestHandler = InAppRemoteRepository(sdkInstance)

    private val mapper = CampaignJsonMapper()

    /**
     * Null when no session is stored; otherwise it parses the JSON string that storeMetaState
     * wrote.
     */
    fun getMetaState(): MetaState? =
        preferences.getString(TEST_IN_APP_META_KEY, null)?.let { mapper.parseTestCampaign(JSONObject(it)) }

    /**
     * Stores the test in-app session, or forgets it when null.
     */
    fun storeMetaState(testMeta: JSONObject?) {
        if (testMeta == null) preferences.remove(TEST_IN_APP_META_KEY) else preferences.putString(TEST_IN_APP_META_KEY, testMeta.toString())
    }

    /**
     * Asks the server for the campaigns of this device and user and stores them.
     */
    fun updateMetaState(
        androidId: String?,
        osVersion: String,
        profileIds: JSONObject,
        userIdentities: JSONObject,
        metaState: MetaState?
    ) {
        // A disabled module stops the sync here, before any request is built, so nothing stored
        // changes.
        if (!InAppSdkRegistry.getModule(context, sdkInstance).isEnabled()) throw SyncSkippedException()
        // JSONObject.put drops a key whose value is null, so a null androidId leaves android_id
        // out of the request.
        val request = AppStateRequest(
            NetworkRequestUtils.getConfigRequest(context, sdkInstance),
            DeviceUtils.getDeviceInfo(context),
            DeviceUtils.hasNotificationPermission(context),
            metaState,
            JSONObject().put("android_id", androidId).put("os_version", osVersion).put("profile_ids", profileIds),
            userIdentities
        )
        // Any non-Success result throws, so the stored campaigns and delays stay as they were.
        val result = remote.sendEventRequest(request) as? Success<*> ?: throw ServerSyncException()
        storeCampaigns(result.data as CampaignList)
    }

    private fun storeCampaigns(campaignList: CampaignList) {
        // Display states are read before the delete below erases them. A campaign that comes back
        // keeps its stored state, and only a new campaign takes the state from the response.
        val existingStates = getAllCampaigns().associate { it.campaignId to it.displayState }
        // Emptying the table first means a campaign missing from the response is gone after the
        // sync.
        dbAdapter.delete(InAppCampaignsTable.TABLE_NAME)
        campaignList.campaigns.forEach {
            dbAdapter.insert(InAppCampaignsTable.TABLE_NAME, toContentValues(it.copy(displayState = existingStates[it.campaignId] ?: it.displayState)))
        }
        // A negative interval keeps the stored one; for example, -1 changes nothing. The global
        // delay is written whatever its value.
        if (campaignList.syncInterval >= 0) preferences.putLong(InAppPrefKeys.INAPP_API_SYNC_DELAY, campaignList.syncInterval)
        preferences.putLong(InAppPrefKeys.IN_APP_GLOBAL_DELAY, campaignList.delayBetweenTwoCampaigns)
        sdkInstance.logger.log { "$tag storeCampaigns() : ${campaignList.campaigns.size} campaigns stored" }
    }

    /**
     * Removes the campaigns past their deletion time.
     */
    fun clearPendingData() {
        // The cutoff is now in seconds. At 1000, a row with deletion_time 999 is removed and one
        // with 1000 stays.
        dbAdapter.delete(
            InAppCampaignsTable.TABLE_NAME,
            WhereClause("deletion_time < ?", arrayOf(TimeUtils.getCurrentTimeSeconds().toString()))
        )
    }

    /**
     * Records the sync time and loads the stored campaigns into the module's cache.
     */
    fun commitSync() {
        // Must run after storeCampaigns, because updateCache reads the table as it is at this
        // call.
        preferences.putLong(InAppPrefKeys.INAPP_LAST_SYNC_TIME, TimeUtils.getCurrentTimeSeconds())
        InAppSdkRegistry.getCampaignRepository(sdkInstance).updateCache(this)
    }

    /**
     * 0 before the first recorded sync and again after clearData.
     */
    fun getLastSyncTime(): Long = preferences.getLong(InAppPrefKeys.INAPP_LAST_SYNC_TIME, 0)

    /**
     * 0 until a response gives a non-negative interval; clearData leaves it in place.
     */
    fun getSyncInterval(): Long = preferences.getLong(InAppPrefKeys.INAPP_API_SYNC_DELAY, 0)

    /**
     * Null when no row has the id; among duplicates, the first in priority order wins.
     */
    fun getCampaignData(campaignId: String): CampaignData? =
        readCampaigns(WhereClause("campaign_id = ?", arrayOf(campaignId))).firstOrNull()

    /**
     * The stored campaigns, the highest priority first.
     */
    fun getAllCampaigns(): List<CampaignData> = readCampaigns(null)

    /**
     * Columns are read in COLUMNS order, which fromCursor relies on by index. A null whereClause
     * reads every row, and a null cursor gives an empty list.
     */
    private fun readCampaigns(whereClause: WhereClause?): List<CampaignData> {
        val campaigns = mutableListOf<CampaignData>()
        dbAdapter.query(
            InAppCampaignsTable.TABLE_NAME,
            QueryParams(InAppCampaignsTable.COLUMNS, whereClause, InAppPrefKeys.PRIORITY_ORDER)
        )?.use { cursor ->
            while (cursor.moveToNext()) campaigns.add(fromCursor(cursor))
        }
        return campaigns
    }

    /**
     * Only the state column is rewritten; an unknown campaign id changes no row.
     */
    fun updateCampaignState(campaignId: String, state: DisplayState) {
        dbAdapter.update(
            InAppCampaignsTable.TABLE_NAME,
            ContentValues().apply { put("state", mapper.displayStateToJson(state).toString()) },
            WhereClause("campaign_id = ?", arrayOf(campaignId))
        )
    }

    fun storeLastShowTime(time: Long) = preferences.putLong(StorageKeys.moeLastInAppShownTimeKey, time)

    /**
     * Each stored value defaults to 0 when unset, and the third value is the current time in
     * seconds.
     */
    fun getCurrentState(): GlobalState = GlobalState(
        preferences.getLong(InAppPrefKeys.IN_APP_GLOBAL_DELAY, 0),
        preferences.getLong(StorageKeys.moeLastInAppShownTimeKey, 0),
        TimeUtils.getCurrentTimeSeconds()
    )

    /**
     * Fetches what the campaign shows; null when the server gives nothing.
     */
    fun buildCampaignPayload(
        campaign: Campaign,
        screenName: String,
        contexts: Set<String>,
        deviceType: DeviceType,
        payloadContext: PayloadContext?,
        userAttributes: JSONObject
    ): CampaignPayload? {
        val request = CampaignRequest(
            NetworkRequestUtils.getConfigRequest(context, sdkInstance),
            campaign.meta.campaignId,
            screenName,
            contexts,
            payloadContext,
            campaign.meta.campaignContext,
            deviceType,
            campaign.meta.inAppType,
            userAttributes
        )
        val result = remote.fetchCampaigns(request)
        // Any non-Success result logs the API_FAILURE stage for this campaign and then returns
        // null.
        if (result !is Success<*>) {
            InAppSdkRegistry.getCampaignHandlerHelper(sdkInstance).logStage(campaign.meta.campaignId, "API_FAILURE")
            return null
        }
        return result.data as CampaignPayload
    }

    fun buildCampaignPayloads(
        campaigns: List<Campaign>,
        screenName: String,
        contexts: Set<String>,
        deviceType: DeviceType,
        userAttributes: JSONObject
    ): CampaignPayloads {
        // All campaigns go in one request, whereas buildCampaignPayload sends one campaign per
        // request.
        val request = MultiCampaignRequest(
            NetworkRequestUtils.getConfigRequest(context, sdkInstance),
            campaigns, screenName, contexts, deviceType, userAttributes
        )
        // A failed call, or data that is not a list, gives an empty CampaignPayloads.
        val result = remote.sendStatsRequest(request) as? Success<*>
        @Suppress("UNCHECKED_CAST")
        return CampaignPayloads(result?.data as? List<CampaignPayload> ?: emptyList())
    }

    /**
     * Fetches the payload of the campaign under test.
     */
    fun fetchTestCampaign(campaignId: String): CampaignPayload? {
        // Only the campaign id, device info and an empty identifier object are set; the other
        // fields keep their defaults.
        val request = CampaignRequest(
            NetworkRequestUtils.getConfigRequest(context, sdkInstance), campaignId,
            deviceType = DeviceUtils.getDeviceInfo(context), userIdentifiers = JSONObject()
        )
        return (remote.fetchTemplates(request) as? Success<*>)?.data as? CampaignPayload
    }

    fun storeStats(stats: JSONObject) {
        // Each call reads the whole array, appends one object and writes the array back.
        val stored = JSONArray(preferences.getString(STATS_KEY, "[]"))
        preferences.putString(STATS_KEY, stored.put(stats).toString())
    }

    /**
     * Uploads the stored delivery stats; those the server took are removed.
     */
    fun uploadStats() {
        val stored = JSONArray(preferences.getString(STATS_KEY, "[]"))
        val remaining = JSONArray()
        for (index in 0 until stored.length()) {
            // Every attempt gets a fresh UUID, and the original object is kept as the payload so
            // it can be stored again.
            val stat = Stat("stats", 1, UUID.randomUUID().toString(), stored.getJSONObject(index))
            val request = StatRequest(NetworkRequestUtils.getConfigRequest(context, sdkInstance), stat)
            // Only failures are kept. For example, if three are stored and the second fails, the
            // array written back holds only the second.
            if (remote.sendSyncRequest(request) !is Success<*>) remaining.put(stat.payload)
        }
        preferences.putString(STATS_KEY, remaining.toString())
    }

    fun storeNortaVanEvent(event: AttributeEvent) {
        val details = JSONObject()
            .put("name", event.name)
            .put("attributes", event.attributes)
            .put("currentState", JSONObject().put("screenName", event.screenContext.screenName)
                .put("context", JSONArray(event.screenContext.contexts)))
            .put("timestamp", event.timestamp)
        dbAdapter.insert(NortaVanDatapointsTable.TABLE_NAME, ContentValues().apply {
            put("gtime", event.timestamp)
            // The details are encrypted when storage encryption is on, and uploadNortaVanEvents
            // decrypts them the same way.
            put(NortaVanDatapointsTable.COLUMN_DETAILS, encryptIfEnabled(context, sdkInstance, details.toString()))
            // Ties the event to the session stored at this moment; with no session the campaign id
            // is null.
            put(NortaVanDatapointsTable.COLUMN_CAMPAIGN_ID, getMetaState()?.campaignId)
        })
    }

    /**
     * Uploads the stored test in-app events together; they are removed once the server took them.
     */
    fun uploadNortaVanEvents() {
        val events = JSONArray()
        dbAdapter.query(NortaVanDatapointsTable.TABLE_NAME, QueryParams(NortaVanDatapointsTable.getColumns(), null))?.use {
            // Index 2 of the table's column list is read as the details written by
            // storeNortaVanEvent.
            while (it.moveToNext()) events.put(JSONObject(decryptIfEnabled(context, sdkInstance, it.getString(2))))
        }
        // When no events are stored, no request is sent.
        if (events.length() == 0) return
        // The campaign id and version come from the session stored now, not from each row.
        val meta = getMetaState()
        val request = EventRequest(
            NetworkRequestUtils.getConfigRequest(context, sdkInstance),
            JSONObject().put("events", events),
            JSONObject(),
            JSONObject().put("campaign_id", meta?.campaignId).put("test_inapp_version", meta?.nortaVanVersion),
            UUID.randomUUID().toString()
        )
        // All rows are removed only on success; on failure they stay for the next upload.
        if (remote.sendUserRequest(request) is Success<*>) dbAdapter.delete(NortaVanDatapointsTable.TABLE_NAME)
    }

    fun clearData() {
        // The sync interval, global delay and last shown time survive this clear.
        dbAdapter.delete(InAppCampaignsTable.TABLE_NAME)
        dbAdapter.delete(NortaVanDatapointsTable.TABLE_NAME)
        listOf(STATS_KEY, TEST_IN_APP_META_KEY, InAppPrefKeys.INAPP_LAST_SYNC_TIME).forEach { preferences.remove(it) }
    }

    /**
     * The keys must match InAppCampaignsTable. campaignType fills template_type, and fromCursor
     * reads it back into campaignType.
     */
    private fun toContentValues(campaign: CampaignData) = ContentValues().apply {
        put("campaign_id", campaign.campaignId)
        put("type", campaign.triggerType)
        put("status", campaign.status)
        put("template_type", campaign.campaignType)
        put("state", mapper.displayStateToJson(campaign.displayState).toString())
        put("priority", campaign.priority)
        put("last_updated_time", campaign.updatedTime)
        put("deletion_time", campaign.expiryTime)
        put("last_received_time", campaign.storedTime)
        put("campaign_meta", encryptIfEnabled(context, sdkInstance, campaign.campaignPayload))
    }

    /**
     * The indexes follow InAppCampaignsTable.COLUMNS, so reordering that array would misread every
     * field.
     */
    private fun fromCursor(cursor: Cursor) = CampaignData(
        id = cursor.getLong(0),
        campaignId = cursor.getString(1),
        triggerType = cursor.getString(2),
        status = cursor.getString(3),
        campaignType = cursor.getString(4),
        displayState = mapper.parseDisplayState(JSONObject(cursor.getString(5))),
        priority = cursor.getLong(6),
        updatedTime = cursor.getLong(7),
        expiryTime = cursor.getLong(8),
        storedTime = cursor.getLong(9),
        campaignPayload = decryptIfEnabled(context, sdkInstance, cursor.getString(10))
    )

    /**
     * clearData removes both of these keys.
     */
    private companion object {
        const val TEST_IN_APP_META_KEY = "inapp_test_meta"
        const val STATS_KEY = "inapp_pending_stats"
    }
}
