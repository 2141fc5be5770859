package app.inapp4

import android.content.Context
import app.sdk.SdkInstance
import core.device.MetaDataProvider

/**
 * How often the app asked for the notification permission.
 */
internal class NotificationRequestCounter(context: Context, sdkInstance: SdkInstance) {
    val count: Int = MetaDataProvider.getPermissionRequestCount(context)
}
