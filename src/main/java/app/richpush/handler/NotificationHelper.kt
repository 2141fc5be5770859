/*
 * Schedules and cancels the broadcast alarms of a timer push, keyed to its campaign. setAlarms
 * sets the expiry alarm and, for a timer with a progress bar, just the next progress alarm, so
 * only one progress step is pending at a time. cancelAlarms looks up both alarms by action and
 * campaign and cancels whichever exist. dismissNotification removes the shown notification by its
 * tag.
 */
package app.richpush.handler

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.device.DeviceUtils
import app.device.TimeUtils
import app.richpush.model.TimerTemplate
import app.sdk.SdkInstance
import com.moengage.pushbase.internal.MoEPushWorker
import notification.handler.CampaignUtils

/**
 * The timer templates' alarms, one a campaign for each action: the expiry at the timer's end and,
 * with a progress bar, the next progress update (each percent of the duration). MoEPushWorker
 * receives them and IntentActionHandler handles them.
 */
internal object NotificationHelper {

    private const val TAG = "RichPush_6.2.1_NotificationHelper"

    private val actions = listOf("action_progress_update", "action_timer_on_expiry")

    fun setAlarms(context: Context, payload: Bundle, template: TimerTemplate, duration: Long, sdkInstance: SdkInstance) {
        sdkInstance.logger.log { "$TAG setAlarms() : timer ends at ${template.endTime}" }
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The expiry alarm fires at the template's end time in wall-clock millis, and RTC_WAKEUP
        // wakes the device for it.
        alarmManager.set(AlarmManager.RTC_WAKEUP, template.endTime, alarmIntent(context, payload, actions[1], template.templateName)!!)
        if (!TemplateEvaluator(sdkInstance.logger)
                .isTimerWithProgressbar(template.collapsedTemplate?.type, template.expandedTemplate?.type)
        ) return
        // A progress step is a hundredth of the duration but at least a second: 600000 ms puts the
        // alarm 6000 ms from now, while 50000 ms gives 500, raised to 1000. No step is set when it
        // would land at or after the end, which the expiry alarm covers.
        val next = TimeUtils.getCurrentTimeMillis() + (duration / 100).coerceAtLeast(1000)
        if (next < template.endTime) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, next, alarmIntent(context, payload, actions[0], template.templateName)!!)
        }
    }

    fun cancelAlarms(context: Context, payload: Bundle, sdkInstance: SdkInstance) {
        sdkInstance.logger.log { "$TAG cancelAlarms() : campaign ${payload.getString("gcm_campaign_id")}" }
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        for (action in actions) {
            // FLAG_NO_CREATE returns null instead of creating an intent when none is pending, so
            // only alarms actually set are cancelled. Extras play no part in intent matching, so
            // this intent without extras still finds the one setAlarms built with the payload.
            val pendingIntent = alarmIntent(context, payload, action, null, PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE)
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent)
                pendingIntent.cancel()
            }
        }
    }

    fun dismissNotification(context: Context, payload: Bundle, display: String, notificationTag: String, sdkInstance: SdkInstance) {
        sdkInstance.logger.log { "$TAG dismissNotification() : template $display, tag $notificationTag" }
        CampaignUtils.cancelNotification(context, CampaignUtils.NOTIFICATION_ID, notificationTag)
    }

    private fun alarmIntent(
        context: Context,
        payload: Bundle,
        action: String,
        displayName: String?,
        flags: Int = DeviceUtils.getPendingIntentFlags()
    ): PendingIntent? {
        val intent = Intent(context, MoEPushWorker::class.java).setAction(action)
        if (displayName != null) intent.putExtras(payload).putExtra("displayName", displayName)
        // The request code is the campaign id's hash, and a missing id hashes to 0; the action
        // tells apart the two alarms of one campaign. AlarmManager replaces an alarm set with an
        // equal PendingIntent, so a new progress alarm supersedes the previous one.
        return PendingIntent.getBroadcast(context, payload.getString("gcm_campaign_id").hashCode(), intent, flags)
    }
}
