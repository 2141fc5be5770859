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
     * [isUpdate]: an update of its campaign, not posted to the drawer (the inbox-only path);
     * [isInboxCampaign]: the campaign is kept in the inbox.
     */
    class MetaData(
        val collapseKey: String?,
        val previousCampaignId: String?,
        val isUpdate: Boolean,
        val isPersistent: Boolean,
        val groupKey: String?,
        val isInboxCampaign: Boolean
    )
}
