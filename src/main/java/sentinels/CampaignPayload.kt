package sentinels

import android.os.Bundle
import org.json.JSONObject

/**
 * A push campaign as read from its payload by app.messaging.CampaignPayloadParser; [payload] is
 * the payload itself, [details] holds its JSON form as stored.
 */
class CampaignPayload(
    val payload: Bundle,
    val campaignId: String,
    val title: String?,
    val text: String?,
    val channelId: String,
    val details: Details,
    val metaData: MetaData
) {
    /** [isRichPush]: the payload carries a template (moeFeatures.richPush). */
    val campaign get() = Campaign(runCatching { JSONObject(payload.getString("moeFeatures")!!).has("richPush") }.getOrDefault(false))

    class Campaign(val isRichPush: Boolean)

    class Details(val value: JSONObject)

    /**
     * [isUpdate]: replaces the shown notification of the same campaign without alerting;
     * [isInboxCampaign]: the campaign is kept in the inbox; [isInboxOnly]: it goes to the inbox
     * alone, not to the drawer.
     */
    class MetaData(
        val collapseKey: String?,
        val previousCampaignId: String?,
        val isUpdate: Boolean,
        val isPersistent: Boolean,
        val groupKey: String?,
        val isInboxCampaign: Boolean,
        val isInboxOnly: Boolean
    )
}
