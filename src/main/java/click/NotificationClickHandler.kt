/*
 * Builds the click event's properties from the push Bundle, tracks the event for the given
 * instance, and then starts the chosen intent with the whole payload as extras. If no intent can
 * be made, nothing is started.
 */
package click

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import analytics.AnalyticsHelper
import app.messaging.GcmKeys
import app.sdk.SdkInstance
import org.json.JSONObject
import properties.PropertiesBuilder

/**
 * A click on a push: tracks NOTIFICATION_CLICKED_MOE (campaign id and the campaign's moe_cid_attr
 * attributes), then opens its target: the web link of a web notification, else the named activity,
 * else the app's launch activity.
 */
class NotificationClickHandler(private val sdkInstance: SdkInstance) {

    fun handleClick(activity: Activity, payload: Bundle) {
        val properties = PropertiesBuilder().addAttribute(GcmKeys.GCM_CAMPAIGN_ID, payload.getString(GcmKeys.GCM_CAMPAIGN_ID))
        // A blank or absent moe_cid_attr adds nothing, while text that is not a JSON object throws
        // before the event is tracked.
        payload.getString("moe_cid_attr")?.takeIf { it.isNotBlank() }?.let { attributes ->
            val json = JSONObject(attributes)
            json.keys().forEach { properties.addAttribute(it, json.get(it)) }
        }
        payload.getString(GcmKeys.G_KEY)?.let { properties.addAttribute("group_key", it) }
        AnalyticsHelper.trackEventForInstance(activity, "NOTIFICATION_CLICKED_MOE", properties, sdkInstance)
        val intent = targetIntent(activity, payload) ?: return
        intent.putExtras(payload)
        activity.startActivity(intent)
    }

    private fun targetIntent(activity: Activity, payload: Bundle): Intent? {
        // moe_webUrl is preferred over gcm_webUrl.
        val webUrl = payload.getString("moe_webUrl") ?: payload.getString("gcm_webUrl")
        // A web notification without any url falls through to the activity name and then to the
        // launch intent.
        if (payload.getString("gcm_notificationType") == "gcm_webNotification" && webUrl != null) {
            return Intent(Intent.ACTION_VIEW, Uri.parse(webUrl))
        }
        val activityName = payload.getString("gcm_activityName")
        if (activityName != null) return Intent().setClassName(activity, activityName)
        // May be null, in which case handleClick starts nothing.
        return activity.packageManager.getLaunchIntentForPackage(activity.packageName)
    }
}
