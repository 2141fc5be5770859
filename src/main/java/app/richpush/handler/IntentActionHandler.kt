/*
 * Handles two rich push intent actions, progress update and timer expiry, as background work.
 * handleAction first uses the main-thread executor to resolve an SdkInstance from the payload,
 * then submits a job to that instance's task manager, where the action string picks a handler.
 * Both handlers fetch the stored campaign payload named by the "gcm_campaign_id" extra and stop
 * quietly when it is absent. A progress update passes the payload to a_2.b.a().O only while its
 * tagged notification is still active, and otherwise cancels the alarms. Timer expiry cancels the
 * alarms and then dismisses the notification.
 */
package app.richpush.handler

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import app.async.Job
import app.log.Logger
import app.sdk.SdkInstance
import com.moengage.pushbase.internal.a_2
import executor.MainThreadDispatcher
import notification.handler.CampaignUtils

/**
 * Holds one action and its extras; each handleAction call schedules its own work, and the instance
 * keeps no state beyond its constructor values.
 */
internal class IntentActionHandler(
    private val context: Context,
    private val intentAction: String,
    private val payload: Bundle,
) {

    private val tag = "RichPush_6.2.1_IntentActionHandler"

    private fun dismissNotification(
        context: Context,
        payload: Bundle,
        display: String,
        sdkInstance: SdkInstance
    ) {
        // With a blank tag there is nothing to pass to NotificationHelper, so the method returns
        // after logging.
        val notificationTag = CampaignUtils.getNotificationTag(payload)
        sdkInstance.logger.log { "$tag dismissNotification() : notificationTag: $notificationTag, templateName: $display" }
        if (notificationTag.isBlank()) {
            return
        }
        NotificationHelper.dismissNotification(
            context, payload, display, notificationTag,
            sdkInstance
        )
    }

    private fun getCampaignPayload(
        buildId: String?, context: Context,
        sdkInstance: SdkInstance
    ): Bundle? {
        // A null buildId yields null without calling the lookup; the inner return leaves
        // getCampaignPayload directly with the lookup's own, possibly null, result.
        return buildId?.let {
            return a_2.b.a().G(context, sdkInstance, buildId)
        }
    }

    fun handleAction() {
        try {
            // The SDK instance is resolved on the main-thread executor. If no instance matches the
            // payload, nothing further runs.
            MainThreadDispatcher.getExecutor().execute {
                val sdkInstance = a_2.b.a().J(payload) ?: return@execute
                // The handlers run inside this submitted job, not on the main-thread executor that
                // resolved the instance.
                sdkInstance.taskManager.submit(Job("MOE_RICH_PUSH_INTENT_ACTION_TASK", false) {
                    sdkInstance.logger.log { "$tag handleAction(): will process $intentAction" }
                    // Any other action string matches no branch, and the job only writes the log
                    // line above.
                    when (intentAction) {
                        "action_progress_update" -> handleProgressUpdateAction(
                            context,
                            sdkInstance,
                            payload
                        )

                        "action_timer_on_expiry" -> handleTimerExpiryAction(
                            context,
                            sdkInstance,
                            payload
                        )
                    }
                })
            }
        } catch (t: Throwable) {
            // Only failures while posting to the executor are caught here; code that runs later
            // inside the executor or the job is outside this try.
            Logger.print(1, t) { "$tag handleAction() : " }
        }
    }

    private fun handleProgressUpdateAction(context: Context, sdkInstance: SdkInstance, payload: Bundle) {
        sdkInstance.logger.log { "$tag handleProgressUpdateAction() : will update progress value in the notification" }
        sdkInstance.logger.log { "$tag handleProgressUpdateAction(): ${payload.getString("gcm_campaign_id")}" }

        // fetch the existing notification campaign payload using the campaign id
        val campaignPayload = getCampaignPayload(payload.getString("gcm_campaign_id"), context, sdkInstance) ?: return

        // check if the notification is active or not
        val notificationTag = CampaignUtils.getNotificationTag(campaignPayload)
        sdkInstance.logger.log { "$tag handleProgressUpdateAction(): Notification Tag: $notificationTag" }
        // A blank tag skips both branches, so neither a refresh nor alarm cancellation happens.
        if (notificationTag.isNotBlank()) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Notifications are matched by tag alone, not by notification id.
            val activeNotification = notificationManager.activeNotifications.firstOrNull {
                it.tag == notificationTag
            }
            if (activeNotification != null) {
                // The flag is set on the stored campaign payload before it is handed to O, not on
                // the incoming intent extras.
                campaignPayload.putBoolean("moe_re_notify", true)
                a_2.b.a().O(context, campaignPayload)

            } else {
                // if the notification is not active, then cancel the alarms
                sdkInstance.logger.log { "$tag handleProgressUpdateAction() : Notification Tag: $notificationTag is in dismissed state, cancelling the progress update." }
                // Alarms are cancelled using the incoming intent payload rather than the stored
                // campaign payload.
                NotificationHelper.cancelAlarms(context, payload, sdkInstance)
            }
        }
    }

    private fun handleTimerExpiryAction(context: Context, sdkInstance: SdkInstance, payload: Bundle) {
        sdkInstance.logger.log { "$tag handleTimerExpiryAction() : " }
        // Without "displayName" the expiry does nothing, not even alarm cancellation.
        val display = payload.getString("displayName") ?: return
        val campaignPayload = getCampaignPayload(payload.getString("gcm_campaign_id"), context, sdkInstance) ?: return

        // cancel all pending alarms related to the timer
        NotificationHelper.cancelAlarms(context, payload, sdkInstance)

        // dismiss the active notification
        dismissNotification(context, campaignPayload, display, sdkInstance)
    }
}
