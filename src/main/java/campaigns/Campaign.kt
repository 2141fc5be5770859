package campaigns

import meta.CampaignMeta
import meta.DisplayState

/**
 * An in-app campaign as the module keeps it: its stored row id, its type ("general", "smart" or
 * "session"), how often and when it was shown, its meta and its expiry (seconds).
 */
data class Campaign(
    val id: Long,
    private val triggerEvent: String,
    val state: DisplayState,
    val meta: CampaignMeta,
    val expiryTime: Long
) {
    val campaignType: String get() = triggerEvent
}
