/*
 * Converts between stored inbox rows, entities and message objects. Rows are read by fixed column
 * index: 0 id, 1 received time in millis, 2 payload, 3 clicked flag, 4 expiry in millis, 5 tag and
 * 6 campaign id, so the cursor's projection must keep that order. The payload column is passed
 * through decryptIfEnabled and then parsed as JSON. Message objects take their text, navigation,
 * image and campaign fields from that JSON, and messageToEntity maps the other way for storage.
 * Row conversions return null on any error so callers can skip bad rows.
 */
package inbox.storage

import android.content.Context
import android.database.Cursor
import app.device.AttributeValueFactory
import app.device.DeviceUtils
import app.device.TimeUtils
import app.log.Logger
import app.sdk.SdkInstance
import accessibility.Accessibility
import notification.handler.CampaignUtils
import storage.decryptIfEnabled
import model.InboxMessage
import model.MessageContent
import model.MessageImage
import action.NavigationAction
import action.NavigationActionData
import types.ActionType
import types.ImageType
import types.NavigationType
import entity.InboxEntity
import org.json.JSONObject
import java.util.Date

internal class MarshallingHelper(
    private val context: Context,
    private val sdkInstance: SdkInstance
) {

    private val tag = "InboxCore_4.1.0_MarshallingHelper"

    /**
     * Picks one navigation type: a gcm_notificationType of "gcm_webNotification" gives
     * DEEP_LINKING, otherwise a gcm_webUrl key gives RICH_LANDING, otherwise SCREEN. getString
     * throws JSONException when gcm_notificationType is absent.
     */
    fun parseNavigationActions(payload: JSONObject): List<NavigationAction> {
        val navigationType: NavigationType = if (payload.getString("gcm_notificationType")
            == "gcm_webNotification"
        ) {
            NavigationType.DEEP_LINKING
        } else if (payload.has("gcm_webUrl")) {
            NavigationType.RICH_LANDING
        } else {
            NavigationType.SCREEN
        }
        // Deep links prefer moe_webUrl and fall back to gcm_webUrl. SCREEN uses gcm_activityName.
        // RICH_LANDING uses gcm_webUrl, whose presence its branch already checked.
        val navigationActionData: String = when (navigationType) {
            NavigationType.DEEP_LINKING -> if (payload.has("moe_webUrl"))
                payload.getString("moe_webUrl")
            else payload.getString("gcm_webUrl")
            NavigationType.SCREEN -> payload.getString("gcm_activityName")
            else -> payload.getString("gcm_webUrl")
        }
        // The result always holds exactly one action, carrying the key-values extracted from the
        // whole payload.
        return arrayListOf(
            NavigationActionData(
                ActionType.NAVIGATE,
                navigationType,
                navigationActionData,
                DeviceUtils.extractKeyValues(payload)
            )
        )
    }

    fun cursorToInboxEntity(cursor: Cursor): InboxEntity? {
        try {
            val payload =
                JSONObject(decryptIfEnabled(context, sdkInstance, cursor.getString(2)))

            // A null or blank campaign id column falls back to gcm_campaign_id from the payload;
            // if that key is also missing, getString throws and the row yields null.
            val campaignId = cursor.getString(6).let { campaignId ->
                if (campaignId.isNullOrBlank()) payload.getString("gcm_campaign_id") else campaignId
            }

            // Both times are wrapped in a Date, formatted and parsed back to millis through
            // isoToMillis rather than kept as read. The payload is stored as the decrypted JSON
            // text.
            return InboxEntity(
                id = cursor.getLong(0),
                campaignId = campaignId,
                isClicked = cursor.getInt(3),
                msgTag = cursor.getString(5),
                receivedTime = TimeUtils.isoToMillis(
                    AttributeValueFactory.formatDate(
                        Date(cursor.getLong(1))
                    )
                ),
                expiry = TimeUtils.isoToMillis(
                    AttributeValueFactory.formatDate(
                        Date(cursor.getLong(4))
                    )
                ),
                payload = payload.toString()
            )
        } catch (throwable: Throwable) {
            Logger.print(
                1, throwable, message = { "$tag cursorToInboxEntity() : " }
            )
        }
        return null
    }

    fun cursorToMessage(cursor: Cursor): InboxMessage? {
        try {
            val payload =
                JSONObject(decryptIfEnabled(context, sdkInstance, cursor.getString(2)))

            val campaignId = cursor.getString(6).let { campaignId ->
                if (campaignId.isNullOrBlank()) payload.getString("gcm_campaign_id") else campaignId
            }

            // moeFeatures is stored as a string inside the payload, so it is parsed as its own
            // object. Without it, campaign name, campaign token and image accessibility receive
            // null.
            val moeFeatureObj =
                if (payload.has("moeFeatures")) JSONObject(
                    payload.getString(
                        "moeFeatures"
                    )
                ) else null

            // deliveredTime multiplies the seconds by 1000, so a sent_epoch_time of 60 becomes
            // Date(60000).
            return InboxMessage(
                id = cursor.getLong(0),
                campaignId = campaignId,
                content = MessageContent(
                    payload.getString("gcm_title"),
                    payload.getString("gcm_alert"),
                    payload.optString("gcm_subtext", "")
                ),
                navigation = parseNavigationActions(payload),
                isClicked = cursor.getInt(3) == 1,
                msgTag = cursor.getString(5),
                receivedTime = AttributeValueFactory.formatDate(Date(cursor.getLong(1))),
                expiry = AttributeValueFactory.formatDate(Date(cursor.getLong(4))),
                image = parseImage(payload, moeFeatureObj),
                payload = payload,
                campaignName = CampaignUtils.getCampaignName(moeFeatureObj),
                campaignToken = CampaignUtils.getCampaignToken(moeFeatureObj),
                // -1 means no delivery time; the value is in seconds
                deliveredTime = payload.optLong("sent_epoch_time", -1L)
                    .let { if (it == -1L) null else Date(1000 * it) }
            )
        } catch (throwable: Throwable) {
            Logger.print(1, throwable, message = { "$tag cursorToMessage() : " })
        }
        return null
    }

    /**
     * Expects the cursor to be on its first row already, since the loop converts the current row
     * before advancing. Rows that fail conversion are dropped, so the list can be shorter than
     * cursor.count, which only sets its initial capacity.
     */
    fun cursorToMessages(cursor: Cursor): List<InboxMessage> {
        val messages = ArrayList<InboxMessage>(cursor.count)
        do {
            cursorToMessage(cursor)?.let {
                messages.add(it)
            }
        } while (cursor.moveToNext())
        return messages
    }

    /**
     * Inverse mapping for storage: true becomes 1, formatted times are parsed to millis and the
     * payload JSON becomes text. Nothing here encrypts the payload or catches errors.
     */
    fun messageToEntity(inboxMessage: InboxMessage): InboxEntity {
        return InboxEntity(
            id = inboxMessage.id,
            campaignId = inboxMessage.campaignId,
            isClicked = if (inboxMessage.isClicked) 1 else 0,
            msgTag = inboxMessage.msgTag,
            receivedTime = TimeUtils.isoToMillis(inboxMessage.receivedTime),
            expiry = TimeUtils.isoToMillis(inboxMessage.expiry),
            payload = inboxMessage.payload.toString()
        )
    }

    /**
     * Returns an image only when gcm_image_url exists. Its accessibility text comes from the iat
     * key of moeFeatures and is null when either of those is missing.
     */
    fun parseImage(payload: JSONObject, moeFeatureObj: JSONObject?): MessageImage? {
        return if (payload.has("gcm_image_url")) {
            MessageImage(
                type = ImageType.IMAGE,
                link = payload.getString("gcm_image_url"),
                accessibility = moeFeatureObj?.let {
                    if (!it.has("iat")) {
                        null
                    } else Accessibility(it.getString("iat"))
                }
            )
        } else null
    }
}
