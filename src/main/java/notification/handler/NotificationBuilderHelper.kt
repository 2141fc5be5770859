/*
 * Builds one campaign's notification from its payload and the instance's push display config.
 * getNotificationBuilder makes sure the channel exists and fills title, text and subtext; the
 * caller then passes that builder through the apply and set methods for style, icons, colour,
 * auto-cancel and tap action. buildSummaryNotification makes a separate group summary. A later
 * setStyle call replaces an earlier one, so applyImageStyle after applyBigTextStyle leaves the
 * picture when the image loads.
 */
package notification.handler

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import app.messaging.GcmKeys
import app.sdk.SdkInstance
import sentinels.CampaignPayload
import java.net.URL

/**
 * Builds a campaign's notification with the instance's display config (small and large icon,
 * accent colour) on the campaign's channel, made when missing.
 */
internal class NotificationBuilderHelper(
    private val context: Context,
    private val sdkInstance: SdkInstance,
    private val campaignPayload: CampaignPayload
) {
    private val displayConfig = sdkInstance.config.pushConfig.meta

    fun getNotificationBuilder(): NotificationCompat.Builder {
        // On Android 8 and later a notification posted to a missing channel is not shown, so the
        // channel is made before the builder uses it.
        createChannelIfRequired(campaignPayload.channelId)
        return NotificationCompat.Builder(context, campaignPayload.channelId)
            .setContentTitle(campaignPayload.title)
            .setContentText(campaignPayload.text)
            .setSubText(campaignPayload.payload.getString("gcm_subtext"))
    }

    fun applyBigTextStyle(builder: NotificationCompat.Builder) {
        builder.setStyle(NotificationCompat.BigTextStyle().bigText(campaignPayload.text))
    }

    /** The payload's image (gcm_image_url) as a big picture; without one the big text stays. */
    fun applyImageStyle(builder: NotificationCompat.Builder) {
        val url = campaignPayload.payload.getString("gcm_image_url") ?: return
        val bitmap = try {
            // The image is fetched on the calling thread, so this cannot run on the main thread; a
            // stream that does not decode gives null and the style is left as it was.
            URL(url).openStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "NotificationBuilderHelper applyImageStyle() : " }
            null
        } ?: return
        builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(campaignPayload.text))
    }

    fun applyDefaultSettings(builder: NotificationCompat.Builder) {
        // An icon id of 0 or below counts as unset and the app's own icon is used instead, since a
        // notification needs a small icon.
        builder.setSmallIcon(if (displayConfig.displayIcon > 0) displayConfig.displayIcon else context.applicationInfo.icon)
        if (displayConfig.displayIconLarge > 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, displayConfig.displayIconLarge))
        }
        if (displayConfig.accentColor != -1) builder.color = displayConfig.accentColor
        // Any value but the text "false", including a missing key, dismisses the notification on
        // tap.
        builder.setAutoCancel(campaignPayload.payload.getString(GcmKeys.DISMISS_ON_CLICK) != "false")
    }

    fun setClickIntent(builder: NotificationCompat.Builder, clickIntent: Intent) {
        // The campaign id's hash as request code keeps each campaign's pending intent apart, while
        // a repeat of the same campaign updates its extras.
        builder.setContentIntent(
            PendingIntent.getActivity(
                context, campaignPayload.campaignId.hashCode(), clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        )
    }

    /**
     * It has no text of its own and takes the small icon by the same rule as applyDefaultSettings.
     */
    fun buildSummaryNotification(): Notification =
        NotificationCompat.Builder(context, campaignPayload.channelId)
            .setSmallIcon(if (displayConfig.displayIcon > 0) displayConfig.displayIcon else context.applicationInfo.icon)
            .setGroup(campaignPayload.metaData.groupKey)
            .setGroupSummary(true)
            .setAutoCancel(true)
            .build()

    private fun createChannelIfRequired(channelId: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(NotificationChannel(channelId, "General", NotificationManager.IMPORTANCE_DEFAULT))
        }
    }
}
