package com.moengage.pushbase.push

import android.app.Activity
import android.app.Notification
import android.content.Context
import android.os.Bundle
import androidx.core.app.NotificationCompat
import sentinels.CampaignPayload

/**
 * Told of each push an instance handles; the app may subclass it and set it on the instance's
 * MessagingComponent. The defaults show every push and let the SDK handle clicks.
 */
open class PushMessageListener {

    /** Whether the notification is to be shown. */
    open fun t(context: Context, payload: Bundle): Boolean = true

    /** Changes the SDK's builder before the notification is built. */
    open fun m(builder: NotificationCompat.Builder, context: Context, campaignPayload: CampaignPayload) {}

    /** The built notification, before it is posted. */
    open fun k(notification: Notification, context: Context, payload: Bundle) {}

    /** The app's own builder for the campaign, or null for the SDK's. */
    open fun v(context: Context, campaignPayload: CampaignPayload): NotificationCompat.Builder? = null

    /** The notification was cleared. */
    open fun x(context: Context, payload: Bundle) {}

    /** A push arrived. */
    open fun B(context: Context, payload: Bundle) {}

    /** The notification was posted. */
    open fun D(context: Context, payload: Bundle) {}

    /** True when the app handled the click itself. */
    open fun z(activity: Activity, payload: Bundle): Boolean = false
}
