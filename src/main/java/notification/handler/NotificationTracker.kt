/*
 * Records a shown push as analytics events on the given instance: one when the notification is
 * received and one for a template's impression, each carrying the campaign id.
 */
package notification.handler

import android.content.Context
import android.os.Bundle
import analytics.AnalyticsHelper
import app.messaging.GcmKeys
import app.sdk.SdkInstance
import properties.PropertiesBuilder
import sentinels.CampaignPayload

/**
 * Tracks the events of a shown push: its impression and its template's.
 */
internal object NotificationTracker {

    fun logNotificationImpression(context: Context, sdkInstance: SdkInstance, payload: Bundle, isHighPriority: Boolean = false) {
        val properties = PropertiesBuilder().addAttribute(GcmKeys.GCM_CAMPAIGN_ID, payload.getString(GcmKeys.GCM_CAMPAIGN_ID))
        // The flag is added only for high-priority pushes, so other impressions carry no
        // is_heads_up attribute at all.
        if (isHighPriority) properties.addAttribute("is_heads_up", true)
        AnalyticsHelper.trackEventForInstance(context, "NOTIFICATION_RECEIVED_MOE", properties, sdkInstance)
    }

    fun logTemplateImpression(context: Context, sdkInstance: SdkInstance, campaignPayload: CampaignPayload) {
        val properties = PropertiesBuilder().addAttribute(GcmKeys.GCM_CAMPAIGN_ID, campaignPayload.campaignId)
        AnalyticsHelper.trackEventForInstance(context, "MOE_TEMPLATE_IMPRESSION", properties, sdkInstance)
    }
}
