package campaign.trigger

import app.sdk.Event
import app.sync.CampaignModule
import org.json.JSONObject

/**
 * copy() shares the mutable path JSONObject; performedEvent is the only
 * reassignable field.
 */
internal data class TriggerCampaignEntity(
    val campaignIdentifier: String,
    val module: CampaignModule,
    val path: JSONObject,
    val eventTime: Long,
    val expiryTime: Long,
    val duration: Long,
    var performedEvent: Event?
)
