package notification.handler

import android.app.Notification
import android.content.Context
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import app.device.TimeUtils
import app.messaging.GcmKeys
import app.sdk.SdkInstance
import core.device.MetaDataProvider
import org.json.JSONObject
import sentinels.CampaignPayload
import entity.InboxEntity

/**
 * Helpers of the push module: notification tags and posting, and the inbox copy of a campaign.
 */
object CampaignUtils {

    const val NOTIFICATION_ID = 17987

    /** Inbox messages are kept this long unless the payload says otherwise (msgttl, seconds). */
    private const val INBOX_TTL_MILLIS = 30L * 24 * 60 * 60 * 1000

    fun isReNotification(payload: Bundle): Boolean = payload.getBoolean("moe_re_notify", false)

    /** An update push, or a template's re-notification: the shown notification changes silently. */
    fun isNotificationUpdate(campaignPayload: CampaignPayload): Boolean =
        campaignPayload.metaData.isUpdate || isReNotification(campaignPayload.payload)

    /** Notifications of one collapse key replace each other; others are told apart by campaign. */
    fun getNotificationTag(campaignPayload: CampaignPayload): String =
        campaignPayload.metaData.collapseKey ?: campaignPayload.campaignId

    fun getNotificationTag(payload: Bundle): String =
        payload.getString("gcm_collapse_key") ?: payload.getString(GcmKeys.GCM_CAMPAIGN_ID) ?: ""

    fun postNotification(context: Context, notification: Notification, tag: String) {
        NotificationManagerCompat.from(context).notify(tag, NOTIFICATION_ID, notification)
    }

    fun cancelNotification(context: Context, id: Int, tag: String) {
        NotificationManagerCompat.from(context).cancel(tag, id)
    }

    /** Alarms of a campaign are set by the rich-push templates and cancelled with them. */
    fun cancelNotificationAlarm(context: Context, sdkInstance: SdkInstance, payload: Bundle) {}

    fun cancelUpdateAlarm(context: Context, sdkInstance: SdkInstance, payload: Bundle) {}

    /** Inbox campaigns (pushToInbox), unless ignoreInbox, get a row in MESSAGES. */
    fun addNotificationToInboxIfRequired(context: Context, sdkInstance: SdkInstance, campaignPayload: CampaignPayload) {
        val payload = campaignPayload.payload
        if (!campaignPayload.metaData.isInboxCampaign || payload.getString(GcmKeys.IGNORE_INBOX).toBoolean()) return
        val now = TimeUtils.getCurrentTimeMillis()
        val ttl = payload.getString("msgttl")?.toLongOrNull()?.let { it * 1000 } ?: INBOX_TTL_MILLIS
        val entity = InboxEntity(
            -1, campaignPayload.campaignId, 0, payload.getString(GcmKeys.MSG_TAG, "general"), now, now + ttl,
            campaignPayload.details.value.toString()
        )
        MetaDataProvider.insertInboxEntity(context, sdkInstance, entity)
    }

    fun getCampaignName(features: JSONObject?): String? = features?.optString("cName")?.ifBlank { null }

    fun getCampaignToken(features: JSONObject?): String? = features?.optString("cToken")?.ifBlank { null }
}
