/*
 * Converts between CampaignPathInfo and stored TriggerCampaignEntity rows, turning the path to
 * JSON and back through CampaignPathHelper. The other calls go straight to the local repository.
 */
package inapp.trigger.repository

import app.sdk.SdkInstance
import app.sync.CampaignModule
import app.sync.CampaignPathInfo
import app.trigger.CampaignPathHelper
import campaign.trigger.TriggerCampaignEntity
import inapp.trigger.data.TriggerRepository
import org.json.JSONObject

/**
 * Stores campaign paths through the local repository, converting them to and from their rows.
 */
internal class TriggerRepositoryHandler(
    private val sdkInstance: SdkInstance,
    private val localRepository: TriggerRepository
) {

    private val pathHelper = CampaignPathHelper(sdkInstance)

    /**
     * Updates the campaign's row, or adds one when the campaign has none.
     */
    fun savePath(campaignPathInfo: CampaignPathInfo) {
        val entity = TriggerCampaignEntity(
            campaignIdentifier = campaignPathInfo.campaignId,
            module = campaignPathInfo.module,
            path = pathHelper.pathToJson(campaignPathInfo.path),
            eventTime = campaignPathInfo.lastUpdated,
            expiryTime = campaignPathInfo.expiryTime,
            duration = campaignPathInfo.waitPeriod,
            performedEvent = campaignPathInfo.event
        )
        // The check takes only the campaign id. An id that is already stored under another module
        // is therefore routed to updateCampaignForModule.
        if (localRepository.isCampaignPathExist(campaignPathInfo.campaignId)) {
            localRepository.updateCampaignForModule(entity)
        } else {
            localRepository.saveCampaignForModule(entity)
        }
    }

    fun updateExpiry(campaignId: String, expiryTime: Long) =
        localRepository.updateExpiryTimeForCampaign(campaignId, expiryTime)

    fun deletePath(campaignId: String) = localRepository.deleteCampaign(campaignId)

    fun getCampaignIds(module: CampaignModule): List<String> = localRepository.getAllCampaignIdsForModule(module)

    fun deleteAllPaths(module: CampaignModule) = localRepository.deleteAllCampaignsForModule(module)

    /**
     * Maps only the rows getActiveCampaignsForModule returns. The performed event is set on each
     * built object through apply.
     */
    fun getPaths(module: CampaignModule): List<CampaignPathInfo> =
        localRepository.getActiveCampaignsForModule(module).map {
            CampaignPathInfo(
                module = it.module,
                campaignId = it.campaignIdentifier,
                expiryTime = it.expiryTime,
                path = pathHelper.pathFromJson(it.path),
                lastUpdated = it.eventTime,
                waitPeriod = it.duration
            ).apply { event = it.performedEvent }
        }

    /**
     * Returns the stored path JSON as it is, without converting it through pathHelper.
     */
    fun getCampaignPayload(campaignId: String, module: CampaignModule): JSONObject? =
        localRepository.getCampaignPath(campaignId, module)
}
