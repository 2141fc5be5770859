/*
 * Maps a push Bundle, field by field, into a CampaignPayload and also keeps every key, as given,
 * in the details JSON.
 */
package app.messaging

import android.os.Bundle
import app.sdk.SdkInstance
import org.json.JSONObject
import sentinels.CampaignPayload

/**
 * Reads a push payload (the keys of GcmKeys and the gcm_ texts) into a CampaignPayload. A payload
 * without a campaign id throws.
 */
class CampaignPayloadParser(private val sdkInstance: SdkInstance) {

    fun parse(payload: Bundle): CampaignPayload {
        val campaignId = payload.getString(GcmKeys.GCM_CAMPAIGN_ID)
        // A null, empty or whitespace-only id throws IllegalArgumentException.
        require(!campaignId.isNullOrBlank()) { "Campaign id missing" }
        val details = JSONObject()
        // Values go in as the Bundle holds them, with no conversion.
        payload.keySet().forEach { details.put(it, payload.get(it)) }
        // The channel falls back to DEFAULT_CHANNEL_ID when absent. Each flag is true only for the
        // text "true" in any letter case, so "TRUE" gives true, while "1" or a missing key gives
        // false.
        return CampaignPayload(
            payload,
            campaignId,
            payload.getString("gcm_title"),
            payload.getString("gcm_alert"),
            payload.getString("gcm_channelId") ?: DEFAULT_CHANNEL_ID,
            CampaignPayload.Details(details),
            CampaignPayload.MetaData(
                payload.getString("gcm_collapse_key"),
                payload.getString("moe_prev_campaign_id"),
                payload.getString("moe_n_update").toBoolean(),
                payload.getString(GcmKeys.IS_PERSISTENT).toBoolean(),
                payload.getString(GcmKeys.G_KEY),
                payload.getString(GcmKeys.PUSH_TO_INBOX).toBoolean()
            )
        )
    }

    companion object {
        const val DEFAULT_CHANNEL_ID = "moe_default_channel"
    }
}
