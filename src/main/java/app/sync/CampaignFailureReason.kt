package app.sync

/**
 * Why the evaluation of a campaign failed.
 */
enum class CampaignFailureReason {
    CAMPAIGN_EXPIRED,
    SECONDARY_PATH_TIME_EXPIRED,
}
