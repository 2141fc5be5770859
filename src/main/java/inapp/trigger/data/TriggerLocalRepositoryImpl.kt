package inapp.trigger.data

import database.DataAccessor
import database.QueryParams
import database.WhereClause
import app.db.tables.TriggeredCampaignPathsTable
import app.sdk.SdkInstance
import app.sync.CampaignModule
import campaign.trigger.TriggerCampaignEntity
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import org.json.JSONObject

/**
 * Implementation of the TriggerRepository interface for local data operations.
 *
 * This class handles all CRUD operations for trigger campaigns in the local database,
 * managing the storage and retrieval of campaign data and trigger-related information.
 *
 * @param context Android context passed to the campaign mapper
 * @property dataAccessor Accessor for database operations
 * @property sdkInstance Instance of the SDK for logging and configuration
 */
internal class TriggerLocalRepositoryImpl(
    context: Context,
    private val dataAccessor: DataAccessor,
    private val sdkInstance: SdkInstance,
) : TriggerRepository {

    private val logTag: String = "AlteDor_2.1.1_LocalRepositoryImpl"

    private val mapper : TriggerCampaignMapper

    /**
     * A single mapper is built per repository and reused by every read and write.
     */
    init {
        mapper = TriggerCampaignMapper(context, sdkInstance)
    }

    /**
     * Checks if a campaign path exists for a given campaign ID.
     *
     * @param campaignId The unique identifier of the campaign
     * @return Boolean indicating whether the campaign path exists
     */
    override fun isCampaignPathExist(campaignId: String): Boolean {
        sdkInstance.logger.log { "${logTag} isCampaignPathExist() : $campaignId" }
        var cursor: Cursor? = null
        try {
            cursor = dataAccessor.dbAdapter.query(
                "TRIGGERED_CAMPAIGN_PATHS",
                QueryParams(
                    columns = TriggeredCampaignPathsTable.getColumns(),
                    whereClause = WhereClause(
                        whereClause = "campaign_id = ? ",
                        whereArgs = arrayOf(campaignId)
                    )
                )
            )
            // moveToFirst is true when at least one row matches, so duplicate rows for one id
            // still give true. A null cursor counts as no path.
            if (cursor != null && cursor.moveToFirst()) {
                sdkInstance.logger.log { "${logTag} isCampaignPathExist() : path for $campaignId exists" }
                return true
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) {
                "${logTag} isCampaignPathExist() : "
            }
        } finally {
            // This finally block also runs after the early return true above, so the cursor is
            // closed on every path, including a thrown query.
            cursor?.close()
        }
        sdkInstance.logger.log { "${logTag} isCampaignPathExist() : path for $campaignId not exists" }
        return false
    }

    /**
     * Retrieves the campaign path for a given campaign ID and module.
     *
     * @param campaignId The unique identifier of the campaign
     * @param module The campaign module type
     * @return JSONObject containing the campaign path data, or null if not found or on error
     */
    override fun getCampaignPath(campaignId: String, module: CampaignModule): JSONObject? {
        var cursor: Cursor? = null
        try {
            cursor = dataAccessor.dbAdapter.query(
                "TRIGGERED_CAMPAIGN_PATHS",
                QueryParams(
                    columns = arrayOf("trigger_campaign_path"),
                    whereClause = WhereClause(
                        whereClause = "campaign_id = ?",
                        whereArgs = arrayOf(campaignId)
                    )
                )
            )
            // readJson must consume the cursor here, because the finally block closes it before
            // the caller receives the result. A query failure and a missing row both end in null.
            return mapper.readJson(cursor)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) {
                "${logTag} getCampaignPath() : "
            }
        }
        finally {
            cursor?.close()
        }
        return null
    }

    /**
     * Updates the primary event time for a specific campaign.
     *
     * @param campaignId The unique identifier of the campaign
     * @param primaryEventTime The timestamp to set as the primary event time
     */
    override fun updatePrimaryEventTimeForCampaign(campaignId: String, primaryEventTime: Long) {
        try {
            sdkInstance.logger.log { "${logTag} updatePrimaryEventTimeForCampaign() : $campaignId, $primaryEventTime" }
            val contentValue = ContentValues().apply {
                put("primary_event_time", primaryEventTime)
            }
            // Only primary_event_time changes. Every row with this campaign_id is updated, and an
            // unknown id updates nothing without an error.
            dataAccessor.dbAdapter.update(
                tableName = "TRIGGERED_CAMPAIGN_PATHS",
                contentValues = contentValue,
                whereClause = WhereClause(
                    whereClause = "campaign_id = ?",
                    whereArgs = arrayOf(campaignId)
                )
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) {
                "${logTag} updatePrimaryEventTimeForCampaign() : "
            }
        }
    }

    /**
     * Updates the expiry time for a specific campaign.
     *
     * @param campaignId The unique identifier of the campaign
     * @param campaignExpiryTime The timestamp to set as the expiry time
     */
    override fun updateExpiryTimeForCampaign(campaignId: String, campaignExpiryTime: Long) {
        try {
            sdkInstance.logger.log { "${logTag} updateExpiryTimeForCampaign() : $campaignId, $campaignExpiryTime" }
            val contentValue = ContentValues().apply {
                put("campaign_expiry_time", campaignExpiryTime)
            }
            // Only campaign_expiry_time changes. As with the primary event time, an unknown id
            // matches no row and does not throw.
            dataAccessor.dbAdapter.update(
                tableName = "TRIGGERED_CAMPAIGN_PATHS",
                contentValues = contentValue,
                whereClause = WhereClause(
                    whereClause = "campaign_id = ?",
                    whereArgs = arrayOf(campaignId)
                )
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) {
                "${logTag} updateExpiryTimeForCampaign() : "
            }
        }
    }

    /**
     * Saves a new campaign for a specific module.
     *
     * @param campaign The campaign entity to save
     */
    override fun saveCampaignForModule(campaign: TriggerCampaignEntity) {
        try {
            sdkInstance.logger.log { "${logTag} saveCampaignForModule() : $campaign" }
            // The insert runs on its own. Any exception it raises is logged and swallowed, so the
            // caller gets no signal that the save failed.
            dataAccessor.dbAdapter.insert(
                "TRIGGERED_CAMPAIGN_PATHS",
                mapper.toContentValues(campaign)
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) {
                "${logTag} saveCampaignForModule() : "
            }
        }
    }

    /**
     * Retrieves all active campaigns for a specific module.
     *
     * @param module The campaign module type
     * @return List of TriggerCampaignEntity objects representing active campaigns
     */
    override fun getActiveCampaignsForModule(module: CampaignModule): List<TriggerCampaignEntity> {
        sdkInstance.logger.log { "${logTag} getActiveCampaignsForModule() : $module" }
        var cursor: Cursor? = null
        try {
            // The module is matched by its toString() form, so rows are found only if their module
            // column holds exactly that text.
            cursor = dataAccessor.dbAdapter.query(
                "TRIGGERED_CAMPAIGN_PATHS",
                QueryParams(
                    columns = TriggeredCampaignPathsTable.getColumns(),
                    whereClause = WhereClause(
                        whereClause = "module = ? ",
                        whereArgs = arrayOf(module.toString())
                    )
                )
            )
            // Every row is mapped while the cursor is still open. On any failure the partial
            // result is dropped and an empty list is returned, so callers cannot tell an error
            // from a module with no campaigns.
            return mapper.readCampaigns(cursor)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) {
                "${logTag} getActiveCampaignsForModule() : "
            }
        } finally {
            cursor?.close()
        }
        return emptyList()
    }

    /**
     * Updates an existing campaign for a module.
     *
     * @param campaign The campaign entity to update
     */
    override fun updateCampaignForModule(campaign: TriggerCampaignEntity) {
        try {
            sdkInstance.logger.log { "${logTag} updateCampaignForModule() : $campaign" }
            // The update targets rows by campaignIdentifier and rewrites every mapped column. It
            // never inserts, so a campaign that was never saved stays absent.
            dataAccessor.dbAdapter.update(
                "TRIGGERED_CAMPAIGN_PATHS",
                mapper.toContentValues(campaign),
                WhereClause(
                    whereClause = "campaign_id = ?",
                    whereArgs = arrayOf(campaign.campaignIdentifier)
                )
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) {
                "${logTag} updateCampaignForModule() : "
            }
        }
    }

    /**
     * Deletes all campaigns for a specific module.
     *
     * @param module The campaign module type
     */
    override fun deleteAllCampaignsForModule(module: CampaignModule) {
        try {
            sdkInstance.logger.log { "${logTag} deleteAllCampaignsForModule() : $module" }
            // This removes every row whose module column equals module.toString(). Rows for other
            // modules are left in place.
            dataAccessor.dbAdapter.delete(
                "TRIGGERED_CAMPAIGN_PATHS",
                WhereClause(
                    whereClause = "module = ? ",
                    whereArgs = arrayOf(module.toString())
                )
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) {
                "${logTag} deleteAllCampaignsForModule() : "
            }
        }
    }

    /**
     * Deletes a specific campaign by ID.
     *
     * @param campaignId The unique identifier of the campaign to delete
     */
    override fun deleteCampaign(campaignId: String) {
        try {
            sdkInstance.logger.log { "${logTag} deleteCampaign() : $campaignId" }
            // Deleting an id that has no row is a no-op, and failures are only logged.
            dataAccessor.dbAdapter.delete(
                "TRIGGERED_CAMPAIGN_PATHS",
                WhereClause(
                    whereClause = "campaign_id = ?",
                    whereArgs = arrayOf(campaignId)
                )
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) {
                "${logTag} deleteCampaign() : "
            }
        }
    }

    /**
     * Retrieves all campaign IDs for a specific module.
     *
     * @param module The campaign module type
     * @return List of campaign IDs
     */
    override fun getAllCampaignIdsForModule(module: CampaignModule): List<String> {
        var cursor: Cursor? = null
        try {
            cursor = dataAccessor.dbAdapter.query(
                "TRIGGERED_CAMPAIGN_PATHS",
                QueryParams(
                    columns = arrayOf("campaign_id"),
                    whereClause = WhereClause(
                        whereClause = "module = ? ",
                        whereArgs = arrayOf(
                            module.toString()
                        )
                    )
                )
            )
            // The ids are read before the finally block closes the cursor. On error the method
            // returns an empty list rather than throwing.
            return mapper.readCampaignIds(cursor)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) {
                "${logTag} getAllCampaignIdsForModule() : "
            }
        } finally {
            cursor?.close()
        }
        return emptyList()
    }
}
