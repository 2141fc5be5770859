/*
 * Contract for storing trigger campaign paths, keyed by campaign id and grouped by module.
 */
package inapp.trigger.data

import app.sync.CampaignModule
import campaign.trigger.TriggerCampaignEntity
import org.json.JSONObject

/**
 * The stored paths of trigger campaigns.
 */
internal interface TriggerRepository {

    /**
     * savePath uses this to choose between an update and an insert, and it checks only the
     * campaign id, not the module.
     */
    fun isCampaignPathExist(campaignId: String): Boolean

    fun getCampaignPath(campaignId: String, module: CampaignModule): JSONObject?

    fun updatePrimaryEventTimeForCampaign(campaignId: String, primaryEventTime: Long)

    fun updateExpiryTimeForCampaign(campaignId: String, campaignExpiryTime: Long)

    fun saveCampaignForModule(campaign: TriggerCampaignEntity)

    fun getActiveCampaignsForModule(module: CampaignModule): List<TriggerCampaignEntity>

    fun updateCampaignForModule(campaign: TriggerCampaignEntity)

    fun deleteAllCampaignsForModule(module: CampaignModule)

    fun deleteCampaign(campaignId: String)

    fun getAllCampaignIdsForModule(module: CampaignModule): List<String>
}
