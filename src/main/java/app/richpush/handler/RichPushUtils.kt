/*
 * Groups stateless helpers used while building and tearing down rich push template notifications.
 * They decide whether a campaign's template can be rendered, choose between small, big and
 * decorated layouts by device manufacturer, scale wide images, build content and clear intents,
 * and format text and time. clearNotificationsAndCancelAlarms, which onLogout calls, goes through
 * each template campaign returned by a_2.b.a().H and cancels its tagged notification and pending
 * alarms.
 */
package app.richpush.handler

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.text.Spanned
import android.text.format.DateFormat
import androidx.annotation.RequiresApi
import androidx.core.text.HtmlCompat
import app.device.DeviceUtils
import app.device.manufacturer
import app.log.Logger
import app.sdk.SdkInstance
import com.moengage.pushbase.internal.MoEPushWorker
import com.moengage.pushbase.internal.a_2
import app.config.RemoteConfig
import java.util.Calendar
import notification.handler.CampaignUtils
import notification.handler.TemplateMetaSerializer
import sentinels.CampaignPayload
import model.MetaData
import push.TemplateMeta
import app.richpush.model.Template

internal object RichPushUtils {

    private const val TAG = "RichPush_6.2.1_RichPushUtils"

    fun isTemplateSupported(
        payload: CampaignPayload,
        sdkInstance: SdkInstance
    ): Boolean {
        val templateEvaluator = TemplateEvaluator(sdkInstance.logger)
        // Both conditions must hold; because && short-circuits, the evaluator parses the payload's
        // JSON only when the campaign is flagged as rich push.
        return (payload.campaign.isRichPush && templateEvaluator.isSupportedTemplate(payload)).also {
            sdkInstance.logger.log { "$TAG isTemplateSupported() : Template Supported? $it" }
        }
    }

    fun scaleLandscapeBitmap(context: Context, imageBitmap: Bitmap): Bitmap {
        // Square and portrait images are returned unchanged.
        val isLandscapeMode = imageBitmap.width > imageBitmap.height
        if (isLandscapeMode) {
            val deviceWidth = context.resources.displayMetrics.widthPixels

            // Height keeps the aspect ratio, multiplying before the integer division; e.g. a
            // 2000x1000 bitmap on a 1080-pixel-wide display becomes 1080x540.
            val scaledHeight = imageBitmap.height * deviceWidth / imageBitmap.width
            val scaledWidth = deviceWidth

            try {
                return Bitmap.createScaledBitmap(
                    imageBitmap,
                    scaledWidth,
                    scaledHeight,
                    true
                )
            } catch (t: Throwable) {
                // If scaling throws, execution falls through and the original bitmap is returned.
                Logger.print(1, t) { "$TAG scaleLandscapeBitmap() : " }
            }
        }
        return imageBitmap
    }

    fun attachContentIntent(context: Context, metaData: MetaData, finalIntent: Intent) {
        val requestCode = DeviceUtils.getPendingIntentFlags() or 0x1f5
        val finalPendingIntent = DeviceUtils.getActivityPendingIntent(context, requestCode, finalIntent)
        metaData.builder.setContentIntent(finalPendingIntent)
    }

    internal fun clearNotificationsAndCancelAlarms(context: Context, sdkInstance: SdkInstance) {
        val campaignPayloads = a_2.b.a().H(context, sdkInstance)
        sdkInstance.logger.log {
            "$TAG clearNotificationsAndCancelAlarms() : active template campaigns: ${campaignPayloads.size}"
        }
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // An empty list cancels nothing and only the count is logged.
        for (payload in campaignPayloads) {
            val notificationId = CampaignUtils.getNotificationTag(payload)
            if (notificationId.isNotBlank()) {
                // Cancellation uses the tag together with a fixed id, so only a notification
                // posted with that same tag and id is removed.
                notificationManager.cancel(notificationId, 17987)
                // cancel the pending alarms for the timer and progressbar templates
                NotificationHelper.cancelAlarms(context, payload.payload, sdkInstance)
            } else {
                sdkInstance.logger.log { "$TAG clearNotificationsAndCancelAlarms() : NotificationId is Blank" }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    internal fun isAndroid12OrHigher(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getAppName(context: Context): String {
        val packageManager = context.packageManager
        val applicationInfo =
            packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // NameNotFoundException from the package lookup propagates to the caller.
        return packageManager.getApplicationLabel(applicationInfo) as String
    }

    internal fun getDecoratedStyleTemplateLayout(
        smallLayout: Int,
        decoratedLayout: Int,
        sdkInstance: SdkInstance
    ): Int {
        // The device manufacturer is upper-cased before the lookup, so only upper-case entries in
        // this list can match.
        val manufacturers = SharedPrefMigrator.getSmallLayoutManufacturers()
        val manufacturer = manufacturer.uppercase()
        return if (manufacturers.contains(manufacturer)) {
            // small layout
            sdkInstance.logger.log { "$TAG getDecoratedStyleTemplateLayout(): Small layout selected" }
            smallLayout
        } else {
            // decoratedLayout
            sdkInstance.logger.log { "$TAG getDecoratedStyleTemplateLayout(): Default layout selected" }
            decoratedLayout
        }
    }

    fun toSpanned(string: String): Spanned {
        // Parses the string as HTML so markup in template text renders as styled spans.
        return HtmlCompat.fromHtml(string, HtmlCompat.FROM_HTML_MODE_COMPACT)
    }

    fun createTemplateIntent(context: Context, metaData: MetaData, template: Template): Intent {
        // The intent targets MoEPushWorker with every original push extra, a serialized
        // TemplateMeta under "moe_template_meta", and the ACTION_NOTIFICATION_CLEARED action.
        val epsilonIntent = Intent(context, MoEPushWorker::class.java)
        epsilonIntent.putExtras(metaData.payload.payload)
        // Only the template name comes from the template; both numeric fields are fixed at -1.
        val meta = TemplateMeta(
            templateName = template.templateName,
            baseTemplate = -1,
            templateExtension = -1
        )
        val metaString = TemplateMetaSerializer.serialize(meta)
        epsilonIntent.putExtra("moe_template_meta", metaString)
        epsilonIntent.action = "ACTION_NOTIFICATION_CLEARED"
        return epsilonIntent
    }

    internal fun getTemplateLayout(
        smallLayout: Int,
        bigLayout: Int,
        sdkInstance: SdkInstance
    ): Int {
        // The big layout is chosen only when this device's manufacturer appears in the remote
        // config's supported list.
        return if (isLayoutSupported(sdkInstance.remoteConfig)) {
            sdkInstance.logger.log { "$TAG getTemplateLayout() : Big layout selected" }
            bigLayout
        } else {
            sdkInstance.logger.log { "$TAG getTemplateLayout() : Big small selected" }
            smallLayout
        }
    }

    fun getCurrentTime(): String {
        // Uses a 12-hour clock with an AM/PM marker, e.g. 03:07 PM, from the device's current
        // local time.
        return DateFormat.format(
            "hh:mm aaa",
            Calendar.getInstance().time
        ) as String
    }

    internal fun onLogout(context: Context, sdkInstance: SdkInstance) {
        // Any failure while clearing is logged, so it does not propagate out of onLogout.
        try {
            clearNotificationsAndCancelAlarms(context, sdkInstance)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$TAG onLogout() : " }
        }
    }

    fun isLayoutSupported(remoteConfig: RemoteConfig): Boolean {
        val manufacturers = remoteConfig.getSupportedManufacturers()
        // Both sides are upper-cased, so the match ignores case; an empty list gives false.
        return manufacturers.find {
            it.uppercase() == manufacturer.uppercase()
        } != null
    }
}
