/*
 * Turns a rich-push payload into custom notification views. buildTemplate checks that the payload
 * is supported and parses the richPush object into a Template, which becomes a TimerTemplate when
 * a timer is present. It then sets the dismiss intent, builds the collapsed and expanded views
 * with the timer's progress, and schedules alarms for timers; the two dismiss methods cancel those
 * alarms again. The returned state reports which of the two views were built.
 */
package garbeto

import android.app.PendingIntent
import android.content.Context
import android.os.Bundle
import app.device.DeviceUtils
import app.device.TimeUtils
import app.richpush.handler.NotificationHelper
import app.richpush.handler.RichPushUtils
import app.richpush.handler.TemplateEvaluator
import app.richpush.model.ProgressProperties
import app.richpush.model.Template
import app.richpush.model.TemplateStyle
import app.richpush.model.TimerTemplate
import app.richpush.template.CollapsedTemplateBuilder
import app.richpush.template.ExpandedTemplateBuilder
import app.sdk.SdkInstance
import model.MetaData
import model.RegistrationState
import org.json.JSONObject
import template.Card
import template.CardWidget
import template.DefaultText

/**
 * The push module's entry to rich-push templates: a supported template (moeFeatures.richPush) is
 * built into the notification's collapsed and expanded views.
 */
internal object TemplateHandler {

    fun buildTemplate(context: Context, metaData: MetaData, sdkInstance: SdkInstance): RegistrationState {
        val campaignPayload = metaData.payload
        if (!TemplateEvaluator(sdkInstance.logger).isSupportedTemplate(campaignPayload)) {
            // An unsupported payload builds nothing, so both flags are false and no intent or
            // alarm is set.
            return RegistrationState(isCollapseSuccessful = false, hasRenderBackup = false)
        }
        // The features value is itself a JSON string inside the payload, so it is parsed again
        // before richPush is read.
        val richPush = JSONObject(campaignPayload.payload.getString("moeFeatures")!!).getJSONObject("richPush")
        val template = parseTemplate(richPush, campaignPayload.title ?: "", campaignPayload.text ?: "")
        // Swiping the notification away reaches MoEPushWorker, which reports it and cancels the alarms.
        metaData.builder.setDeleteIntent(PendingIntent.getBroadcast(context, campaignPayload.campaignId.hashCode(),
            RichPushUtils.createTemplateIntent(context, metaData, template), DeviceUtils.getPendingIntentFlags()))
        // Computed once and shared, so both views start the progress bar at the same percent.
        val progress = ProgressProperties(progressOf(richPush.optJSONObject("timer")))
        val collapsed = CollapsedTemplateBuilder(context, template, metaData, sdkInstance, progress).build()
        val expanded = ExpandedTemplateBuilder(context, template, metaData, sdkInstance, progress).build()
        // Alarms are set only for a timer template, and only when at least one of the two views
        // was built.
        if (template is TimerTemplate && (collapsed || expanded)) {
            NotificationHelper.setAlarms(context, campaignPayload.payload, template, richPush.getJSONObject("timer").optLong("duration"), sdkInstance)
        }
        return RegistrationState(isCollapseSuccessful = collapsed, hasRenderBackup = expanded)
    }

    /**
     * The timer (endTime and duration, millis) makes a TimerTemplate; texts default to the
     * payload's title and text.
     */
    private fun parseTemplate(richPush: JSONObject, title: String, text: String): Template {
        // A style exists only when its key is present, and then it needs a type.
        fun style(key: String) = richPush.optJSONObject(key)?.let { TemplateStyle(it.getString("type")) }
        val defaultText = richPush.optJSONObject("defaultText")
        val cards = richPush.optJSONArray("cards")
        val template = Template(
            richPush.optString("templateName", ""),
            style("collapsed"),
            style("expanded"),
            DefaultText(defaultText?.optString("title", title) ?: title, defaultText?.optString("body", text) ?: text),
            (0 until (cards?.length() ?: 0)).map { index ->
                val widgets = cards!!.getJSONObject(index).optJSONArray("widgets")
                // A card without widgets becomes an empty card.
                Card((0 until (widgets?.length() ?: 0)).map {
                    val widget = widgets!!.getJSONObject(it)
                    CardWidget(widget.optInt("type"), widget.getString("name"), widget.optString("content"))
                })
            }
        )
        val timer = richPush.optJSONObject("timer") ?: return template
        // endTime is required once a timer is present; a missing one throws.
        return TimerTemplate(template, timer.getLong("endTime"))
    }

    /** The share of the timer's duration already elapsed, in percent. */
    private fun progressOf(timer: JSONObject?): Int {
        val duration = timer?.optLong("duration") ?: return 0
        if (duration <= 0) return 0
        // For example, duration 60000 and endTime 15000 ms from now give elapsed 45000 and 75
        // percent. An endTime already passed goes above 100 and is clamped; one further off than
        // the duration goes below 0 and becomes 0.
        val elapsed = duration - (timer.getLong("endTime") - TimeUtils.getCurrentTimeMillis())
        return (elapsed * 100 / duration).toInt().coerceIn(0, 100)
    }

    /**
     * Does the same cancellation as cancelTemplateAlarms, with the arguments in a different order.
     */
    fun onNotificationDismissed(context: Context, payload: Bundle, sdkInstance: SdkInstance) =
        NotificationHelper.cancelAlarms(context, payload, sdkInstance)

    fun cancelTemplateAlarms(context: Context, sdkInstance: SdkInstance, payload: Bundle) =
        NotificationHelper.cancelAlarms(context, payload, sdkInstance)
}
