/*
 * Reads inbox messages and unclicked counts from the repository that InboxInstanceProvider gives
 * for each instance, and records message clicks as an analytics event. Fetched messages are
 * wrapped with account metadata in a CampaignEvent, and an empty list is used when the read fails.
 * fetchMessagesAsync does its read in a job on the task manager. getUnClickedMessageCountAsync
 * reads on the caller's thread. In both, only the delivery to the listener is posted to the main
 * thread. Errors before that post are logged, and the listener is then not called.
 */
package inbox.core

import analytics.AnalyticsHelper
import android.content.Context
import app.callback.ActionEventListener
import app.callback.CampaignEventListener
import executor.MainThreadDispatcher
import model.ActionEvent
import model.CampaignEvent
import model.InboxMessage
import org.json.JSONObject
import properties.PropertiesBuilder
import app.sdk.SdkInstance
import app.async.Job
import app.device.DeviceUtils

class InboxProcessor {

    private val tag = "InboxCore_4.1.0_InboxProcessor"

    fun fetchMessages(
        context: Context,
        sdkInstance: SdkInstance,
        tag: String = ""
    ): CampaignEvent {
        return try {
            // The property is named with this@InboxProcessor because the tag parameter hides it.
            sdkInstance.logger.log { "${this@InboxProcessor.tag} fetchMessages():" }
            // A blank tag, such as the default empty string or only spaces, fetches every message.
            // Any other tag filters: for example, "promo" leads to fetchMessagesByTag("promo").
            if (tag.isBlank()) {
                 CampaignEvent(
                    inboxStatus = DeviceUtils.getAccountMeta(sdkInstance),
                    campaigns = InboxInstanceProvider.getInstance(context, sdkInstance)
                        .fetchAllMessages()
                )
            } else {
                CampaignEvent(
                    inboxStatus = DeviceUtils.getAccountMeta(sdkInstance),
                    campaigns = InboxInstanceProvider.getInstance(context, sdkInstance)
                        .fetchMessagesByTag(tag)
                )
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) {
                "${this@InboxProcessor.tag} fetchMessages() : "
            }
            // On failure the caller still gets the account metadata with an empty campaign list,
            // not an exception.
            CampaignEvent(
                inboxStatus = DeviceUtils.getAccountMeta(sdkInstance),
                campaigns = emptyList()
            )
        }
    }

    private fun fetchAndDeliver(
        context: Context,
        sdkInstance: SdkInstance,
        inboxTag: String,
        listener: CampaignEventListener
    ) {
        try {
            // fetchMessages already turns its own read failures into an empty event, so the
            // listener gets a result in that case too.
            val inboxData = fetchMessages(context, sdkInstance, inboxTag)
            // The read ran on the background job, and only the listener call is moved to the main
            // thread.
            MainThreadDispatcher.handler.post {
                deliverInboxData(listener, inboxData)
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag fetchMessagesAsync() : "
            }
        }
    }

    private fun deliverInboxData(
        listener: CampaignEventListener,
        inboxData: CampaignEvent
    ) {
        listener.onEvent(inboxData)
    }

    private fun deliverUnclickedCount(
        listener: ActionEventListener,
        sdkInstance: SdkInstance,
        count: Long
    ) {
        // The count is sent together with the current account metadata.
        listener.onEvent(ActionEvent(status = DeviceUtils.getAccountMeta(sdkInstance), count = count))
    }

    fun fetchMessagesAsync(
        context: Context,
        sdkInstance: SdkInstance,
        listener: CampaignEventListener,
        messageTag: String = ""
    ) {
        sdkInstance.logger.log {
            "$tag fetchMessagesAsync():"
        }
        // The fetch and the post both run inside this job, not on the calling thread.
        sdkInstance.taskManager.submit(
            Job("INBOX_FETCH_MESSAGES", false) {
                fetchAndDeliver(context, sdkInstance, messageTag, listener)
            })
    }

    fun getUnClickedMessageCount(context: Context, sdkInstance: SdkInstance): Long {
        sdkInstance.logger.log {
            "$tag getUnClickedMessageCount():"
        }
        return InboxInstanceProvider.getInstance(context, sdkInstance)
            .getUnClickedMessageCount()
    }

    fun getUnClickedMessageCountAsync(
        context: Context,
        sdkInstance: SdkInstance,
        listener: ActionEventListener
    ) {
        sdkInstance.logger.log {
            "$tag getUnClickedMessageCountAsync():"
        }
        try {
            // A failure while reading the count is logged below, and the listener is then never
            // called.
            val unClickedMessageCount =
                getUnClickedMessageCount(context, sdkInstance)
            MainThreadDispatcher.handler.post {
                deliverUnclickedCount(
                    listener,
                    sdkInstance,
                    count = unClickedMessageCount
                )
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag getUnClickedMessageCountAsync() : "
            }
        }
    }

    fun trackMessageClicked(
        context: Context,
        sdkInstance: SdkInstance,
        inboxMessage: InboxMessage
    ) {
        try {
            sdkInstance.logger.log {
                "$tag trackMessageClicked(): $inboxMessage"
            }
            // A message with id -1 is skipped entirely: it is not marked clicked and no event is
            // sent.
            if (inboxMessage.id != -1L) {
                InboxInstanceProvider.getInstance(context, sdkInstance)
                    .markMessageClicked(inboxMessage)
                val propertyBuilder = PropertiesBuilder()
                propertyBuilder.addAttribute("gcm_campaign_id", inboxMessage.campaignId)
                propertyBuilder.addAttribute("source", "inbox")
                // Attributes stored as a JSON object in the payload are copied into the event properties.
                val configData = inboxMessage.payload.optString("moe_cid_attr")
                if ((!configData.isNullOrBlank())) {
                    val jsonObject = JSONObject(configData)
                    if(jsonObject.length() > 0) {
                        val jsonKeys: Iterator<String> = jsonObject.keys()
                        while (jsonKeys.hasNext()) {
                            val key = jsonKeys.next()
                            val value = jsonObject.get(key)
                            propertyBuilder.addAttribute(key, value)
                        }
                    }
                }
                // group_key and collapse_key are added only when the message has them.
                val groupKey : String? = inboxMessage.groupKey
                if (groupKey != null) {
                    propertyBuilder.addAttribute("group_key", groupKey)
                }
                val collapseKey : String? = inboxMessage.collapseKey
                if (collapseKey != null) {
                    propertyBuilder.addAttribute("collapse_key", collapseKey)
                }
                // The click is reported for this instance's id, with source "inbox" and the
                // campaign id as well as any copied payload attributes.
                AnalyticsHelper.trackEventForApp(
                    context,
                    "NOTIFICATION_CLICKED_MOE",
                    propertyBuilder,
                    sdkInstance.instanceMeta.instanceId
                )
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag trackMessageClicked() : "
            }
        }
    }

}
