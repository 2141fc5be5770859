/*
 * Stores each push campaign as its details JSON in preferences, under push_campaign_ plus the
 * campaign id. On read, it rebuilds a CampaignPayload from that JSON through
 * CampaignPayloadParser.
 */
package app.messaging

import android.os.Bundle
import app.sdk.SdkInstance
import org.json.JSONObject
import sentinels.CampaignPayload
import storage.LocalStorage

/**
 * The push module's stored state: the campaigns shown (by id) and the last shown campaign and
 * notification tag. The campaign a push replaces is named in its own stored payload.
 */
class WidgetData(private val storage: LocalStorage, private val sdkInstance: SdkInstance) {

    private val preferences get() = storage.dataAccessor.preferences

    fun storeCampaign(campaignId: String, previousCampaignId: String?, details: JSONObject) {
        preferences.putString(CAMPAIGN_PREFIX + campaignId, details.toString())
    }

    fun getCampaignPayloadById(campaignId: String): CampaignPayload? {
        // Returns null when nothing is stored under the id. Stored text that is not valid JSON
        // throws.
        val details = JSONObject(preferences.getString(CAMPAIGN_PREFIX + campaignId, null) ?: return null)
        val payload = Bundle()
        // A value that parses back as a Long is put as a long. Every other value goes in as its
        // string form, so other numbers and booleans come back as strings.
        details.keys().forEach { key -> (details.get(key) as? Long)?.let { payload.putLong(key, it) } ?: payload.putString(key, details.getString(key)) }
        // The parser throws when the stored JSON has no campaign id.
        return CampaignPayloadParser(sdkInstance).parse(payload)
    }

    /**
     * Reads every preference key. For example, "push_campaign_abc" gives id "abc", and ids with no
     * stored text are dropped.
     */
    fun getCampaignPayloads(): List<CampaignPayload> = preferences.sharedPreferences.all.keys
        .filter { it.startsWith(CAMPAIGN_PREFIX) }.mapNotNull { getCampaignPayloadById(it.removePrefix(CAMPAIGN_PREFIX)) }

    fun isCampaignStored(campaignId: String): Boolean =
        preferences.getString(CAMPAIGN_PREFIX + campaignId, null) != null

    fun storeLastShownCampaignId(campaignId: String) = preferences.putString(LAST_CAMPAIGN_ID, campaignId)

    fun getLastShownCampaignId(): String? = preferences.getString(LAST_CAMPAIGN_ID, null)

    fun storeLastShownNotificationTag(tag: String) = preferences.putString(LAST_NOTIFICATION_TAG, tag)

    fun getLastShownNotificationTag(): String = preferences.getString(LAST_NOTIFICATION_TAG, "") ?: ""

    private companion object {
        const val CAMPAIGN_PREFIX = "push_campaign_"
        const val LAST_CAMPAIGN_ID = "push_last_campaign_id"
        const val LAST_NOTIFICATION_TAG = "push_last_notification_tag"
    }
}
