package inapp.model

import meta.DisplayState

/**
 * A campaign as stored: the sync response's campaign JSON in [campaignPayload] with the columns
 * read from it; times are in seconds.
 */
data class CampaignData(
    val id: Long,
    val campaignId: String,
    val triggerType: String,
    val status: String,
    val campaignType: String,
    val displayState: DisplayState,
    val priority: Long,
    val updatedTime: Long,
    val expiryTime: Long,
    val storedTime: Long,
    val campaignPayload: String
)
