package notification.handler

import sentinels.CampaignPayload

/**
 * A silent push (gcm_notificationType gcm_silentNotification) carries data only and is not shown.
 */
internal class SilentCampaignChecker {
    fun isSilent(campaignPayload: CampaignPayload): Boolean =
        campaignPayload.payload.getString("gcm_notificationType") == "gcm_silentNotification"
}
