package meta

import campaign.CampaignContext
import nudge.InAppPosition
import org.json.JSONObject
import types.CampaignSubType
import types.InAppType
import types.Orientation

/**
 * A campaign's meta from the sync response; times are in seconds.
 */
data class CampaignMeta(
    val campaignId: String,
    val campaignName: String,
    val expiryTime: Long,
    val updatedTime: Long,
    private val display: DisplayMeta,
    val templateType: String,
    private val delivery: DeliveryMeta,
    val trigger: CampaignTriggerData?,
    val campaignContext: CampaignContext?,
    val inAppType: InAppType?,
    private val orientations: Set<Orientation>,
    val campaignSubType: CampaignSubType,
    val position: InAppPosition?,
    val isTestCampaign: Boolean
) {
    val displayControl: DisplayMeta get() = display
    val deliveryControl: DeliveryMeta get() = delivery
    val supportedOrientations: Set<Orientation> get() = orientations
}

/**
 * Where and when a campaign may show; a delay of -1 means none.
 */
data class DisplayMeta(val rules: DisplayRules, val delay: Long)

data class DisplayRules(val screenName: String?, val contexts: Set<String>?, val screenNames: Set<String>)

/**
 * How often a campaign was shown, when last (seconds) and whether it was clicked.
 */
data class DisplayState(val showCount: Long, val lastShowTime: Long, val isClicked: Boolean)

data class DeliveryMeta(val priority: Long, private val frequencyMeta: FrequencyMeta) {
    val frequencyCapping: FrequencyMeta get() = frequencyMeta
}

/**
 * The frequency cap: the most shows (0 or less for no limit) and the least time between two
 * shows (seconds).
 */
data class FrequencyMeta(val ignoreGlobalDelay: Boolean, private val count: Long, private val delay: Long) {
    val maxCount: Long get() = count
    val minimumDelay: Long get() = delay
}

/**
 * The trigger of a trigger campaign, as the trigger evaluator reads it.
 */
data class CampaignTriggerData(val triggerJson: JSONObject)
