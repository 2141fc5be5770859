package campaign

import org.json.JSONObject

/**
 * The context the server gives a campaign: its formatted id and its attributes, also kept as
 * received.
 */
data class CampaignContext(
    private val cid: String,
    val rawContext: JSONObject,
    private val context: Map<String, Any>
) {
    val formattedCampaignId: String get() = cid
    val attributes: Map<String, Any> get() = context
}
