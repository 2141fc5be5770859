package model

import action.NavigationAction
import org.json.JSONObject
import java.util.Date

/**
 * A push campaign kept in the inbox. Times are ISO-8601 strings; [payload] is the push payload,
 * from which its group and collapse keys are read.
 */
data class InboxMessage(
    val id: Long,
    val campaignId: String,
    val content: MessageContent,
    val navigation: List<NavigationAction>,
    val isClicked: Boolean,
    val msgTag: String,
    val receivedTime: String,
    val expiry: String,
    val image: MessageImage?,
    val payload: JSONObject,
    val campaignName: String?,
    val campaignToken: String?,
    val deliveredTime: Date?
) {
    val groupKey: String? get() = payload.optString("gKey").ifBlank { null }

    val collapseKey: String? get() = payload.optString("gcm_collapse_key").ifBlank { null }
}

data class MessageContent(val title: String, val message: String, val summary: String)

data class MessageImage(val type: types.ImageType, val link: String, val accessibility: accessibility.Accessibility?)

/** The inbox messages of an account. */
data class CampaignEvent(val inboxStatus: app.account.AccountMeta, val campaigns: List<InboxMessage>)

/** A count (unclicked messages) of an account. */
data class ActionEvent(val status: app.account.AccountMeta, val count: Long)
