package campaign.trigger

import app.sdk.Event
import app.sync.CampaignModule
import org.json.JSONObject

/**
 * copy() shares the mutable campaignPath JSONObject; lastPerformedPrimaryEvent is the only
 * reassignable field.
 */
internal data class TriggerCampaignEntity(
    val campaignId: String,
    val campaignModule: CampaignModule,
    val campaignPath: JSONObject,
    val primaryEventTime: Long,
    val campaignExpiryTime: Long,
    val allowedDurationForSecondaryCondition: Long,
    var lastPerformedPrimaryEvent: Event?
)
